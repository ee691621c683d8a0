package com.install4j.stream.dmg.crypto;

import com.install4j.archive.dmg.DmgSignatureHandler;
import com.install4j.archive.image.compression.CompressionType;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the data of a disk image through to the target, zlib compressed for
 * {@link CompressionType#ZLIB}. With a signer, the stored bytes pass through the signer's digest
 * and closing appends the signature of the stored image after it. Closing finishes the
 * compression and closes the target.
 */
public class CryptoOutputStream extends FilterOutputStream {
    private final OutputStream target;
    private final DmgSignatureHandler signer;
    private final Deflater deflater;
    private long storedLength;
    private boolean closed;

    public CryptoOutputStream(OutputStream out, CompressionType compressionType, DmgSignatureHandler signer) throws IOException {
        super(null);
        this.target = out;
        this.signer = signer;
        OutputStream stored = new FilterOutputStream(signer != null ? signer.wrap(out) : out) {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
                storedLength++;
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                storedLength += len;
            }
        };
        if (compressionType == CompressionType.ZLIB) {
            deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
            this.out = new DeflaterOutputStream(stored, deflater, 65536);
        } else {
            deflater = null;
            this.out = stored;
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (out instanceof DeflaterOutputStream deflaterOut) {
                deflaterOut.finish();
            }
            out.flush();
            if (signer != null) {
                // the signature is not part of the signed data, so it goes to the target directly
                target.write(signer.sign(storedLength));
            }
        } finally {
            if (deflater != null) {
                deflater.end();
            }
            target.close();
        }
    }
}
