package com.install4j.config.associations;

import com.welneria.internal.util.XMLEnum;

/**
 * How strongly the application claims a file type on macOS; toString gives the LSHandlerRank
 * value of Info.plist.
 */
public enum HandlerRank implements XMLEnum {
    DEFAULT("default", "Default"),
    OWNER("owner", "Owner"),
    ALTERNATE("alternate", "Alternate"),
    NONE("none", "None");

    private final String xmlValue;
    private final String plistValue;

    HandlerRank(String xmlValue, String plistValue) {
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
