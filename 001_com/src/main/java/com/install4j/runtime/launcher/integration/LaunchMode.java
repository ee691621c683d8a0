package com.install4j.runtime.launcher.integration;

/**
 * How a launcher runs an integrated application.
 */
public enum LaunchMode {
    STARTUP_SYNC, STARTUP_ASYNC, FIRST_WINDOW
}
