package com.install4j.build;

/**
 * What a long-running build step checks to stop early.
 */
public interface TaskMonitor {

    interface Cancellation {
        boolean isCanceled();
    }
}
