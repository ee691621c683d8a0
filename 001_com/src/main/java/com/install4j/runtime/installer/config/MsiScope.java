package com.install4j.runtime.installer.config;

public enum MsiScope {
    PER_MACHINE, PER_USER, SELECTABLE
}
