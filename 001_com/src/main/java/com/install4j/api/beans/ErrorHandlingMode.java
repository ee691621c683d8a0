package com.install4j.api.beans;

public enum ErrorHandlingMode {
    IGNORE, CANCEL, RETRY
}
