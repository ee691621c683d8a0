package com.install4j.config;

import com.welneria.internal.util.XMLEnum;

/**
 * A regular installer, or an add-on installer that installs into an existing installation of the
 * application with the given ID.
 */
public enum InstallerType implements XMLEnum {
    REGULAR("regular", "Regular installer"),
    ADD_ON("addOn", "Add-on installer");

    private final String xmlValue;
    private final String displayName;

    InstallerType(String xmlValue, String displayName) {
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
