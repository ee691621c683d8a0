package com.install4j.runtime.installer.config.laf;

public enum DarkModeStrategy {
    AUTO_DETECT, ALWAYS_LIGHT, ALWAYS_DARK
}
