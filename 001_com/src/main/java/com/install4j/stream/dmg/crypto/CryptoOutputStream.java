package com.install4j.stream.dmg.crypto;

import com.install4j.stream.dmg.CryptoOptions;

import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.CipherOutputStream;

/**
 * Writes through to the target, compressed when compression options are given and encrypted when
 * crypto options are given (compression first). Closing finishes both.
 */
public class CryptoOutputStream extends FilterOutputStream {

    public CryptoOutputStream(OutputStream out, ZipCryptoOptions zipCryptoOptions, CryptoOptions cryptoOptions) {
        super(wrap(out, zipCryptoOptions, cryptoOptions));
    }

    private static OutputStream wrap(OutputStream out, ZipCryptoOptions zipCryptoOptions, CryptoOptions cryptoOptions) {
        OutputStream result = out;
        if (cryptoOptions != null) {
            result = new CipherOutputStream(result, cryptoOptions.getCipher());
        }
        if (zipCryptoOptions != null) {
            result = new DeflaterOutputStream(result, new Deflater(zipCryptoOptions.getLevel()), 65536);
        }
        return result;
    }

    @Override
    public void write(byte[] b, int off, int len) throws java.io.IOException {
        out.write(b, off, len);
    }
}
