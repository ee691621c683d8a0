package com.install4j.runtime.installer.config;

public enum Bitness {
    UNDEFINED, BIT32, BIT64
}
