/*
 * Lists the five rules for when the uninstaller removes an installed file. Each carries the int
 * code stored in projects and a readable description; getFromIntValue maps a stored code back to
 * its constant.
 */
package com.install4j.api.context;

/**
 * When the uninstaller removes an installed file. The int value is the one stored in projects.
 */
public enum UninstallMode {
    IF_CREATED(0, "If created"), ALWAYS(1, "Always"), NEVER(2, "Never"), IF_CREATED_BUT_NOT_FOR_UPDATE(3, "If created, but not for updates"),
    ALWAYS_BUT_NOT_FOR_UPDATE(4, "Always, but not for updates");

    private final int intValue;
    private final String description;

    UninstallMode(int intValue, String description) {
        this.intValue = intValue;
        this.description = description;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Returns null for any code outside 0 to 4, for example 5, so callers must check the result.
     */
    public static UninstallMode getFromIntValue(int intValue) {
        for (UninstallMode mode : values()) {
            if (mode.intValue == intValue) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Returns the description, so the constant shows as readable text.
     */
    @Override
    public String toString() {
        return description;
    }
}
