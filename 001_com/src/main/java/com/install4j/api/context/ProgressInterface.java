package com.install4j.api.context;

/**
 * Receives the progress of a long operation.
 */
public interface ProgressInterface {
    void setDetailMessage(String message);
}
