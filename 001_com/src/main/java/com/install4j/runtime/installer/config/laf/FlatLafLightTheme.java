package com.install4j.runtime.installer.config.laf;

public enum FlatLafLightTheme {
    LIGHT_INTELLIJ, LIGHT, MAC_LIGHT
}
