package com.install4j.runtime.beans.actions;

public enum FailureStrategy {
    CONTINUE, RETURN_TO_SCREEN, ASK_USER, QUIT
}
