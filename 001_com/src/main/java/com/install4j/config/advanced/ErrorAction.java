/*
 * Enumerates three reactions, each pairing a display label, returned by toString, with the value
 * used for XML, returned by getXMLValue.
 */
package com.install4j.config.advanced;

import com.welneria.internal.util.XMLEnum;

public enum ErrorAction implements XMLEnum {

    IGNORE("Ignore", "ignore"),
    WARN("Print a warning and continue ", "warn"),
    ERROR("Raise an error and abort", "error");

    private final String label;
    private final String xmlValue;

    ErrorAction(String label, String xmlValue) {
        this.label = label;
        this.xmlValue = xmlValue;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public ErrorAction[] getAll() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Returns all three constants in declaration order, through getAll and values().
     */
    @Override
    public Enum[] getXMLEnums() {
        return getAll();
    }
}
