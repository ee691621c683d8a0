package com.install4j.config.beans;

import com.welneria.internal.util.XMLEnum;

/**
 * Whether actions run in the elevated helper process. The IDs are those of the bean info's
 * ActionElevationType.
 */
public enum ElevationMode implements XMLEnum {
    INHERIT(0, "inherit", "Inherit from parent"),
    ELEVATE(1, "elevate", "Elevated helper process"),
    NONE(2, "none", "Do not elevate");

    private final int id;
    private final String xmlValue;
    private final String displayName;

    ElevationMode(int id, String xmlValue, String displayName) {
        this.id = id;
        this.xmlValue = xmlValue;
        this.displayName = displayName;
    }

    /**
     * Null for an unknown ID.
     */
    public static ElevationMode fromId(int id) {
        for (ElevationMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return null;
    }

    public int getId() {
        return id;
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
