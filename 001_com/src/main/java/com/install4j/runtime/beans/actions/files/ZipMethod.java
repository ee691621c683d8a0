package com.install4j.runtime.beans.actions.files;

/**
 * How files are added to a ZIP archive.
 */
public enum ZipMethod {
    DEFLATED("Deflated"), STORED("Stored");

    private final String displayName;

    ZipMethod(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
