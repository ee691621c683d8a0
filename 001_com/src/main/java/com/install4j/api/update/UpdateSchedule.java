/*
 * Update check frequencies offered to the user; each constant carries a display label separate
 * from its enum name.
 */
package com.install4j.api.update;

/**
 * How often an installed application checks for updates.
 */
public enum UpdateSchedule {
    DAILY("Daily"), WEEKLY("Weekly"), MONTHLY("Monthly"), ON_EVERY_START("On every start"), NEVER("Never");

    private final String description;

    UpdateSchedule(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // The label is for display only: UpdateScheduleRegistry stores name(), so changing a label
        // does not affect saved choices.
        return description;
    }
}
