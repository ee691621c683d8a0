/*
 * Lists three icon display modes, each with a localised label returned by toString, a localised
 * title and a fixed XML value for reading and writing settings. The label and title are looked up
 * once when the enum class initialises.
 */
package com.welneria.internal.util;

import org.jetbrains.annotations.Nls;

public enum IconMode implements XMLEnum {
    LARGE_WITH_TEXT(com.welneria.internal.i18n.Messages.getMessage("icon.mode.large.icons.with.text.radio", new Object[0]), com.welneria.internal.i18n.Messages.getMessage("icon.mode.large.icons.with.text.title.radio", new Object[0]), "largeWithText"),
    LARGE(com.welneria.internal.i18n.Messages.getMessage("icon.mode.large.icons.radio", new Object[0]), com.welneria.internal.i18n.Messages.getMessage("icon.mode.large.icons.title.radio", new Object[0]), "large"),
    SMALL(com.welneria.internal.i18n.Messages.getMessage("icon.mode.small.icons.radio", new Object[0]), com.welneria.internal.i18n.Messages.getMessage("icon.mode.small.icons.title.radio", new Object[0]), "small");

    private final String label;
    private final String title;
    private final String xmlValue;

    private IconMode(@Nls String label, @Nls String title, String xmlValue) {
        this.label = label;
        this.title = title;
        this.xmlValue = xmlValue;
    }

    @Nls
    public String getTitle() {
        return title;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    /**
     * Each call returns a fresh copy, because values() clones the array.
     */
    public IconMode[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public Enum[] getXMLEnums() {
        return getValues();
    }
}
