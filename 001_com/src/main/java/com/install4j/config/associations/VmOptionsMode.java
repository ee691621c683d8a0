package com.install4j.config.associations;

/**
 * Whether the build generates a .vmoptions file next to a launcher, and with what content.
 */
public enum VmOptionsMode {
    NONE("No .vmoptions file"),
    EMPTY("Empty .vmoptions file"),
    CONTENT(".vmoptions file with fixed content");

    private final String label;

    VmOptionsMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
