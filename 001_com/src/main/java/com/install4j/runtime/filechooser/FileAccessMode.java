package com.install4j.runtime.filechooser;

/**
 * Whether a file is chosen to open or to save.
 */
public enum FileAccessMode {
    OPEN, SAVE
}
