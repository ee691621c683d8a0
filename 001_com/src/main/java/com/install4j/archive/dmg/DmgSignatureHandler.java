package com.install4j.archive.dmg;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Signs a disk image: the image data is written through the stream wrap returns, and sign gives
 * the signature of the image of the given length; getName names the signing certificate.
 */
public interface DmgSignatureHandler {
    OutputStream wrap(OutputStream out) throws IOException;

    byte[] sign(long length) throws IOException;

    String getName();
}
