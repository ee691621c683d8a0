/*
 * Lists the installer look and feel choices; toString returns the description, so lists show
 * "Native" rather than NATIVE.
 */
package com.install4j.runtime.installer.config.laf;

/**
 * The look and feel of installers.
 */
public enum LookAndFeelType {
    CROSS_PLATFORM("Cross-platform"), NATIVE("Native"), CUSTOM("Custom");

    private final String description;

    LookAndFeelType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
