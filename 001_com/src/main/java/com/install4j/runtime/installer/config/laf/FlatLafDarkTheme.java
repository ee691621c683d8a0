package com.install4j.runtime.installer.config.laf;

public enum FlatLafDarkTheme {
    DARCULA, DARK, MAC_DARK
}
