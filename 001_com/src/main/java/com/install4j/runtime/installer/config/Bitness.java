package com.install4j.runtime.installer.config;

/**
 * The bitness of the Windows launchers of a media file.
 */
public enum Bitness {
    UNDEFINED, BIT32, BIT64
}
