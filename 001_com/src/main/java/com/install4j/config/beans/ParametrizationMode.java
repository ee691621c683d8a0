package com.install4j.config.beans;

import com.welneria.internal.util.XMLEnum;

/**
 * Which properties of an externally parametrized form component are offered: all of them, only
 * the listed ones or all but the listed ones.
 */
public enum ParametrizationMode implements XMLEnum {
    ALL("All properties", "all"),
    INCLUDE("Include selected properties", "include"),
    EXCLUDE("Exclude selected properties", "exclude");

    private final String displayName;
    private final String xmlValue;

    ParametrizationMode(String displayName, String xmlValue) {
        this.displayName = displayName;
        this.xmlValue = xmlValue;
    }

    public boolean appliesTo() {
        return this != ALL;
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
