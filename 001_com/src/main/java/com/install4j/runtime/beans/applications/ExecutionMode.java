package com.install4j.runtime.beans.applications;

/**
 * How an update downloader runs the downloaded installer.
 */
public enum ExecutionMode {
    NONE, UNATTENDED_WITH_PROGRESS, UNATTENDED
}
