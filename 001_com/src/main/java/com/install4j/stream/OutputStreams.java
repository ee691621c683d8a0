package com.install4j.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output streams of the archive writers.
 */
public class OutputStreams {

    /**
     * Counts what is written, so the size of an image is known before the container around it is
     * finished; it also tells the writer whether the build was canceled.
     */
    public static class PreliminarySizeOutputStream extends FilterOutputStream implements EntrySink.Cancellation {
        private final EntrySink.Cancellation cancellation;
        private long size;

        public PreliminarySizeOutputStream(OutputStream out, EntrySink.Cancellation cancellation) {
            super(out);
            this.cancellation = cancellation;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            size++;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            size += len;
        }

        public long getSize() {
            return size;
        }

        @Override
        public boolean isCanceled() {
            return cancellation != null && cancellation.isCanceled();
        }
    }
}
