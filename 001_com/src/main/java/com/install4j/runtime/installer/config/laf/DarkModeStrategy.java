package com.install4j.runtime.installer.config.laf;

/**
 * Whether installers follow the dark mode of the desktop.
 */
public enum DarkModeStrategy {
    AUTO_DETECT, ALWAYS_LIGHT, ALWAYS_DARK
}
