package com.install4j.config.settings;

import com.welneria.internal.util.XMLEnum;

/**
 * What the compiler does when a file or directory of the distribution tree does not exist.
 */
public enum MissingFilesPolicy implements XMLEnum {
    ERROR("error", "Fail the build"),
    WARN("warn", "Print a warning"),
    IGNORE("ignore", "Ignore");

    private final String xmlValue;
    private final String displayName;

    MissingFilesPolicy(String xmlValue, String displayName) {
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
