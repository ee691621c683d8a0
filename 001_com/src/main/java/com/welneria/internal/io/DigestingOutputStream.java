/*
 * Feeds each byte written to a MessageDigest before forwarding it, so the digest of everything
 * written is ready once writing ends.
 */
package com.welneria.internal.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Passes every byte to the wrapped stream and to the digest.
 */
public class DigestingOutputStream extends FilterOutputStream {
    private final MessageDigest digest;

    public DigestingOutputStream(OutputStream out, MessageDigest digest) {
        super(out);
        this.digest = digest;
    }

    @Override
    public void write(int b) throws IOException {
        digest.update((byte) b);
        out.write(b);
    }

    /**
     * Overridden so that a block goes to the digest and to out in one call each, rather than
     * through the byte-by-byte path FilterOutputStream would take.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        digest.update(b, off, len);
        out.write(b, off, len);
    }
}
