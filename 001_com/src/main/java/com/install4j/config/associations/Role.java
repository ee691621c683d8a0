package com.install4j.config.associations;

import com.welneria.internal.util.XMLEnum;

/**
 * The role of the application for a file type or URL scheme on macOS; toString gives the
 * CFBundleTypeRole value of Info.plist.
 */
public enum Role implements XMLEnum {
    EDITOR("editor", "Editor"),
    VIEWER("viewer", "Viewer"),
    SHELL("shell", "Shell"),
    NONE("none", "None");

    private final String xmlValue;
    private final String plistValue;

    Role(String xmlValue, String plistValue) {
        this.xmlValue = xmlValue;
        this.plistValue = plistValue;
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
        return plistValue;
    }
}
