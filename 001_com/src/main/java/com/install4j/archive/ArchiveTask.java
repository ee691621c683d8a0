package com.install4j.archive;

/**
 * A job that writes an archive and can be stopped between entries: CancelCheck is asked before
 * each entry, and true stops the job.
 */
public interface ArchiveTask {

    @FunctionalInterface
    interface CancelCheck {
        boolean isCancelled();
    }
}
