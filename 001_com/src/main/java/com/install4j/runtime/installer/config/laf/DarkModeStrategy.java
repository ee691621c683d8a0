package com.install4j.runtime.installer.config.laf;

/**
 * Whether installers follow the dark mode of the desktop.
 */
public enum DarkModeStrategy {
    AUTO_DETECT, ALWAYS_LIGHT, ALWAYS_DARK;

    /**
     * The value the native launchers read: 0 to detect, 1 for light, 2 for dark.
     */
    public int getIntValue() {
        return ordinal();
    }
}
