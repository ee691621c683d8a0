package com.install4j.runtime.launcher.integration;

public enum LaunchSchedule {
    FIRST_RUN, UPDATE_SCHEDULE, ALWAYS
}
