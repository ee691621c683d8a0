package com.install4j.api.context;

/**
 * Receives the progress of a long operation.
 */
public interface ProgressInterface {
    void setStatusMessage(String message);

    void setDetailMessage(String message);

    void setPercentCompleted(int percentCompleted);

    boolean isCanceled();
}
