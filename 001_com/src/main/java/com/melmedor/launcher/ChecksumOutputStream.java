/*
 * Wraps a stream and, once startChecksum is called, feeds each byte written into an Adler-32
 * checksum and a byte count, so a section after a header can be checked. Each write goes to the
 * wrapped stream first, so bytes whose write throws are not counted.
 */
package com.melmedor.launcher;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Adler32;

/**
 * Counts and checksums (Adler-32) the bytes written after startChecksum; bytes before it pass
 * through unchecked.
 */
public class ChecksumOutputStream extends FilterOutputStream {
    private final Adler32 checksum = new Adler32();
    private boolean active;
    private long byteCount;

    public ChecksumOutputStream(OutputStream out) {
        super(out);
    }

    public void startChecksum() {
        active = true;
        // Calling startChecksum again restarts both the checksum and the count from that point.
        checksum.reset();
        byteCount = 0;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        if (active) {
            checksum.update(b);
            byteCount++;
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Overriding the array form passes the whole block to the wrapped stream at once, instead
        // of the byte-by-byte writes FilterOutputStream would make.
        out.write(b, off, len);
        if (active) {
            checksum.update(b, off, len);
            byteCount += len;
        }
    }

    public long getChecksum() {
        return checksum.getValue();
    }

    public long getByteCount() {
        return byteCount;
    }
}
