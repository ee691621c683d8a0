/*
 * Wraps a stream and keeps a running total of the bytes that reads return and that skip reports,
 * so getCount tells how far a caller has got.
 */
package com.welneria.internal.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read (and skipped) from the stream it wraps.
 */
public class CountingInputStream extends FilterInputStream {
    private long count;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public long getCount() {
        return count;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // A result of -1 marks the end of the stream and adds nothing.
        if (b >= 0) {
            count++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // Only positive results count: -1 means end of stream, and 0 comes back when len is 0.
        if (n > 0) {
            count += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skip may pass over fewer than n bytes, so only the number it reports is added.
        long skipped = super.skip(n);
        count += skipped;
        return skipped;
    }
}
