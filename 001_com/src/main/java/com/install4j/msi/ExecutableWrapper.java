/*
 * Counts the bytes that pass through a wrapped stream. Both read methods forward to the wrapped
 * stream and then report how many bytes arrived. The one-argument read(byte[]) of
 * FilterInputStream goes through the three-argument read, so those bytes are counted once.
 */
package com.install4j.msi;

import com.welneria.internal.io.IoUtils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Reads a stream and reports each block read to a progress listener (null for none). An
 * interrupted listener ends the read with InterruptedIOException.
 */
public class ExecutableWrapper extends FilterInputStream {
    private final IoUtils.ProgressListener listener;

    public ExecutableWrapper(InputStream in, IoUtils.ProgressListener listener) {
        super(in);
        this.listener = listener;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // End of stream (-1) reports nothing.
        if (b >= 0) {
            report(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        // Neither end of stream nor a zero-length read is reported.
        if (count > 0) {
            report(count);
        }
        return count;
    }

    private void report(long count) throws InterruptedIOException {
        if (listener != null) {
            try {
                listener.progressPerformed(count);
            } catch (InterruptedException e) {
                // Turns the listener's interruption into an IOException subtype so it can leave
                // the read methods.
                throw new InterruptedIOException();
            }
        }
    }
}
