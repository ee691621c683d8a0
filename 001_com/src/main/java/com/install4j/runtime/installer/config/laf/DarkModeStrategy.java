package com.install4j.runtime.installer.config.laf;

/**
 * Whether installers follow the dark mode of the desktop.
 */
public enum DarkModeStrategy {
    AUTO_DETECT("Auto-detect"), ALWAYS_LIGHT("Always light"), ALWAYS_DARK("Always dark");

    private final String description;

    DarkModeStrategy(String description) {
        this.description = description;
    }

    /**
     * The value the native launchers read: 0 to detect, 1 for light, 2 for dark.
     */
    public int getIntValue() {
        return ordinal();
    }

    @Override
    public String toString() {
        return description;
    }
}
