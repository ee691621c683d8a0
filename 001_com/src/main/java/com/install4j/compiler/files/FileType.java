package com.install4j.compiler.files;

/**
 * The kind of an archive entry, with its default Unix mode.
 */
public enum FileType {
    FILE(0644), DIRECTORY(0755);

    private final int mode;

    FileType(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
