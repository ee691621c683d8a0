package com.install4j.propertyeditor;

/**
 * Where a file property keeps its file: inside the project's distribution tree (INTERNAL), as a
 * path outside it (EXTERNAL), or either one as the user chooses.
 */
public enum FileStorageMode {
    INTERNAL,
    EXTERNAL,
    INTERNAL_OR_EXTERNAL
}
