package com.install4j.runtime.beans.actions.files;

/**
 * What relative destination files of archive actions are resolved against.
 */
public enum ArchiveFileOperationRoot {
    INSTALLATION_DIRECTORY("Installation directory"), ARCHIVE("Root of the extracted archive");

    private final String displayName;

    ArchiveFileOperationRoot(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
