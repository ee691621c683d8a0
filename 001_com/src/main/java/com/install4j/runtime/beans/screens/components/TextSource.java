package com.install4j.runtime.beans.screens.components;

/**
 * Whether a text is entered directly or read from a file.
 */
public enum TextSource {
    DIRECT, FILE
}
