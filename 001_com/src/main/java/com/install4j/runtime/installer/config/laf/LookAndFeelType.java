package com.install4j.runtime.installer.config.laf;

public enum LookAndFeelType {
    CROSS_PLATFORM, NATIVE, CUSTOM
}
