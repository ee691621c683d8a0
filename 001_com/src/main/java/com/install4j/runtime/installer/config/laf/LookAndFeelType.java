package com.install4j.runtime.installer.config.laf;

/**
 * The look and feel of installers.
 */
public enum LookAndFeelType {
    CROSS_PLATFORM, NATIVE, CUSTOM
}
