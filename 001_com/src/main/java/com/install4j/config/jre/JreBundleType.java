package com.install4j.config.jre;

import com.welneria.internal.util.XMLEnum;

/**
 * Whether the media file bundles no JRE, a JRE bundle generated from a JDK, or a bundle created
 * beforehand.
 */
public enum JreBundleType implements XMLEnum {
    NONE("none", "No JRE bundle"),
    GENERATED("generated", "Generate a JRE bundle from a JDK"),
    PRE_CREATED("preCreated", "Use a pre-created JRE bundle");

    private final String xmlValue;
    private final String displayName;

    JreBundleType(String xmlValue, String displayName) {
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
