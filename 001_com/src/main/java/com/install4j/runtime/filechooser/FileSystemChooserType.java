package com.install4j.runtime.filechooser;

/**
 * Whether a chooser selects files or directories.
 */
public enum FileSystemChooserType {
    FILES, DIRECTORIES
}
