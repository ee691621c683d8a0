package com.melmedor.config;

/** Hands out sequence numbers for new config entries. */
public interface ConfigTracker {
    void releaseSequence();

    int nextSequence();

    void updateMaxSequence(String sequenceStr);
}
