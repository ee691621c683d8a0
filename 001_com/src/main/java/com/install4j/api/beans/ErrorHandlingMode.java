package com.install4j.api.beans;

/**
 * What a failure script returns to decide how a failed network operation continues.
 */
public enum ErrorHandlingMode {
    IGNORE, CANCEL, RETRY
}
