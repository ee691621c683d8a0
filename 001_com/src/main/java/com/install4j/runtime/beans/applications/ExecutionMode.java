package com.install4j.runtime.beans.applications;

public enum ExecutionMode {
    NONE, UNATTENDED_WITH_PROGRESS, UNATTENDED
}
