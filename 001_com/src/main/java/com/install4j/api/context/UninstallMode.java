package com.install4j.api.context;

/**
 * When the uninstaller removes an installed file. The int value is the one stored in projects.
 */
public enum UninstallMode {
    IF_CREATED(0), ALWAYS(1), NEVER(2), IF_CREATED_BUT_NOT_FOR_UPDATE(3), ALWAYS_BUT_NOT_FOR_UPDATE(4);

    private final int intValue;

    UninstallMode(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static UninstallMode getFromIntValue(int intValue) {
        for (UninstallMode mode : values()) {
            if (mode.intValue == intValue) {
                return mode;
            }
        }
        return null;
    }
}
