package com.install4j.api.update;

/**
 * How often an installed application checks for updates.
 */
public enum UpdateSchedule {
    DAILY, WEEKLY, MONTHLY, ON_EVERY_START, NEVER
}
