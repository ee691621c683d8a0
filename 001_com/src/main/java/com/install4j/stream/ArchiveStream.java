package com.install4j.stream;

/**
 * An archive being written entry by entry.
 */
public interface ArchiveStream extends EntrySink {

    /**
     * Settings of one archive writer: the cancellation it checks and the modification time it
     * stamps (0: the files' own times).
     */
    class Options implements EntrySink.Cancellation {
        private final EntrySink.Cancellation cancellation;
        private final long fixedTime;

        public Options(EntrySink.Cancellation cancellation, long fixedTime) {
            this.cancellation = cancellation;
            this.fixedTime = fixedTime;
        }

        public long getFixedTime() {
            return fixedTime;
        }

        @Override
        public boolean isCanceled() {
            return cancellation != null && cancellation.isCanceled();
        }
    }
}
