/*
 * Lists the six ways an existing destination file is handled. Each carries the int code stored in
 * projects and a readable description; getFromIntValue turns a stored code back into its constant.
 */
package com.install4j.api.context;

/**
 * What happens when an installed file exists already. The int value is the one stored in projects.
 */
public enum OverwriteMode {
    ALWAYS_ASK_EXCEPT_FOR_UPDATE(0, "Always ask except for updates"), ALWAYS_ASK(1, "Always ask"), NEVER(2, "Never"), ALWAYS(3, "Always"),
    IF_NEWER(4, "If newer"), IF_NEWER_OTHERWISE_ASK(5, "If newer, otherwise ask");

    private final int intValue;
    private final String description;

    OverwriteMode(int intValue, String description) {
        this.intValue = intValue;
        this.description = description;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Returns null for any code outside 0 to 5, for example 6, so callers must handle unknown
     * stored values.
     */
    public static OverwriteMode getFromIntValue(int intValue) {
        for (OverwriteMode mode : values()) {
            if (mode.intValue == intValue) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Returns the description, so the constant shows as readable text in lists.
     */
    @Override
    public String toString() {
        return description;
    }
}
