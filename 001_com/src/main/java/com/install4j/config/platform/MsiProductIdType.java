/*
 * Enumerates how the MSI product ID is chosen: a new one for each build, one per application
 * version, or a custom value. Each constant holds a display label shown by toString, an XML value
 * and help text, and getXMLEnums returns all constants in declaration order.
 */
package com.install4j.config.platform;

import com.welneria.internal.annotations.Nullable;
import com.welneria.internal.util.HelpTextProvider;
import com.welneria.internal.util.XMLEnum;

public enum MsiProductIdType implements XMLEnum, HelpTextProvider {
    BUILD("New ID for each build", "build", "Each build will produce a new MSI product ID. The MSI installer will not allow to install the same build twice."),
    VERSION("New ID for each version", "version", "The MSI product ID will be unique for each application version. The MSI installer will not allow to install the same version twice."),
    CUSTOM("Custom value", "custom", "For maximum flexibility, you can configure the MSI product ID yourself. If an installation with this product ID already exists, the MSI installer will not allow another installation.");

    private final String name;
    private final String xmlName;
    /**
     * All three constants pass non-null text, so getHelpText returns text for each.
     */
    @Nullable
    private final String doc;

    MsiProductIdType(String name, String xmlName, @Nullable String doc) {
        this.name = name;
        this.xmlName = xmlName;
        this.doc = doc;
    }

    @Override
    public String getXMLValue() {
        return xmlName;
    }

    /**
     * values() builds a new array on each call, so callers may change it freely.
     */
    public MsiProductIdType[] getConstants() {
        return values();
    }

    @Override
    public String getHelpText() {
        return doc;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public Enum[] getXMLEnums() {
        return getConstants();
    }
}
