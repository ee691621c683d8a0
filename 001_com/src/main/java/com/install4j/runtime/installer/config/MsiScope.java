package com.install4j.runtime.installer.config;

/**
 * For whom an MSI package installs.
 */
public enum MsiScope {
    PER_MACHINE, PER_USER, SELECTABLE
}
