package com.install4j.runtime.launcher.integration;

public enum LaunchMode {
    STARTUP_SYNC, STARTUP_ASYNC, FIRST_WINDOW
}
