/*
 * Lists three execution levels, each with the exact string written into the manifest and a label
 * for display.
 */
package com.melmedor.config;

import com.welneria.internal.util.XMLEnum;

/** The execution level requested in the manifest of a Windows executable. */
public enum ExecutionLevel implements XMLEnum {
    AS_INVOKER("asInvoker", "As invoker"),
    HIGHEST_AVAILABLE("highestAvailable", "Highest available"),
    REQUIRE_ADMINISTRATOR("requireAdministrator", "Require administrator");

    private final String xmlValue;
    private final String description;

    ExecutionLevel(String xmlValue, String description) {
        this.xmlValue = xmlValue;
        this.description = description;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    @Override
    public Enum[] getXMLEnums() {
        return values();
    }

    /**
     * Gives the label, so string conversion yields "As invoker" while getXMLValue gives
     * "asInvoker".
     */
    @Override
    public String toString() {
        return description;
    }
}
