/*
 * Lists the supported architectures as an XML-backed enum. The id is the XML value, the
 * description is the display text, and one suffix is returned by all four suffix getters.
 */
package com.melmedor.config;

import com.welneria.internal.util.XMLEnum;

/** The Windows architecture of an executable; its suffix selects the template binaries. */
public enum Architecture implements XMLEnum {
    /**
     * The 32-bit entry has an empty suffix, while the others have a leading dot.
     */
    X86_32("x86_32", "32-bit", ""),
    X86_64("x86_64", "64-bit", ".64"),
    ARM64("arm64", "ARM 64-bit", ".arm64");

    private final String id;
    private final String description;
    private final String suffix;

    Architecture(String id, String description, String suffix) {
        this.id = id;
        this.description = description;
        this.suffix = suffix;
    }

    public String getId() {
        return id;
    }

    public String getTemplateSuffix() {
        return suffix;
    }

    public String getResourceSuffix() {
        return suffix;
    }

    public String getFileSuffix() {
        return suffix;
    }

    public String getStubSuffix() {
        return suffix;
    }

    @Override
    public String getXMLValue() {
        return id;
    }

    @Override
    public Enum[] getXMLEnums() {
        // Every constant is offered as an XML choice.
        return values();
    }

    @Override
    public String toString() {
        // Lists and combo boxes show the description, such as "64-bit", rather than the id.
        return description;
    }
}
