package com.install4j.api.context;

/**
 * What happens when an installed file exists already. The int value is the one stored in projects.
 */
public enum OverwriteMode {
    ALWAYS_ASK_EXCEPT_FOR_UPDATE(0), ALWAYS_ASK(1), NEVER(2), ALWAYS(3), IF_NEWER(4), IF_NEWER_OTHERWISE_ASK(5);

    private final int intValue;

    OverwriteMode(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static OverwriteMode getFromIntValue(int intValue) {
        for (OverwriteMode mode : values()) {
            if (mode.intValue == intValue) {
                return mode;
            }
        }
        return null;
    }
}
