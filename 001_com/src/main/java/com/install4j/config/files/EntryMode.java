package com.install4j.config.files;

import com.welneria.internal.util.XMLEnum;

/**
 * Whether the contents of a source directory go directly into the target directory or into a
 * subdirectory named like the source directory.
 */
public enum EntryMode implements XMLEnum {
    DIRECT("direct", "Contents of directory"),
    SUBDIR("subdir", "Directory itself");

    private final String xmlValue;
    private final String displayName;

    EntryMode(String xmlValue, String displayName) {
        this.xmlValue = xmlValue;
        this.displayName = displayName;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    @Override
    public Enum[] getXMLEnums() {
        return values();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
