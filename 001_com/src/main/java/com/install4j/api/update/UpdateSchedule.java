package com.install4j.api.update;

public enum UpdateSchedule {
    DAILY, WEEKLY, MONTHLY, ON_EVERY_START, NEVER
}
