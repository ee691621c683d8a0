package com.install4j.stream;

import com.welneria.internal.util.ProgressCalculator;

import java.io.IOException;

/**
 * Receives the entries of an archive being written and writes them when finished.
 */
public interface EntrySink {

    interface Cancellation {
        boolean isCanceled();
    }

    interface Cancelable extends Cancellation {
    }

    interface Monitor extends Cancellation {
    }

    /**
     * @return false if an entry with this path was added before
     */
    boolean addEntry(ArchiveEntry entry) throws IOException, InterruptedException;

    void setProgressHelper(ProgressCalculator progressHelper);

    long getTotalSize();

    void finish() throws IOException, InterruptedException;
}
