package com.install4j.runtime.launcher.integration;

/**
 * When a launcher runs an integrated application.
 */
public enum LaunchSchedule {
    FIRST_RUN, UPDATE_SCHEDULE, ALWAYS
}
