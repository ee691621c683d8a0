/*
 * Chooses how the Finder window of a mounted DMG is styled: default styling, none, or a custom
 * background, window bounds and icon layout. Each constant stores an explicit XML value
 * independent of its name, plus a label and HTML help. MacosMediaCommon starts from DEFAULT. The
 * help texts tie each choice to whether a hand-made .DS_Store belongs among the additional DMG
 * files.
 */
package com.install4j.config.entries;

import com.welneria.internal.annotations.Html;
import com.welneria.internal.util.Describable;
import com.welneria.internal.util.XMLEnum;

public enum DmgStyling implements XMLEnum, Describable {
    DEFAULT(
            "default",
            "Default styling",
            "install4j will add default styling to the Finder window. No extra configuration is necessary." +
                    "<p>" +
                    "Do not add a <tt>.DS_Store</tt> file in the additional DMG files sub-step of this screen if you select this option." +
                    "</p>"
    ),
    /**
     * The only mode whose help invites a custom .DS_Store; DEFAULT and CUSTOM warn against adding
     * one.
     */
    NONE(
            "none",
            "No styling",
            "The Finder window of the mounted DMG will not be styled." +
                    "<p>" +
                    "Choose this option if you add styling yourself with a <tt>.DS_Store</tt> file in the additional DMG files sub-step of this screen." +
                    "</p>"
    ),
    CUSTOM(
            "custom",
            "Custom styling",
            "With this option you can configure your own background image, window bounds, as well as icon sizes and positions." +
                    "<p>" +
                    "Do not add a <tt>.DS_Store</tt> file in the additional DMG files sub-step of this screen if you select this option." +
                    "</p>"
    );

    @Html
    private final String description;
    private final String displayName;

    /**
     * Stored explicitly, so the constants could be renamed without changing the persisted values
     * "default", "none" and "custom".
     */
    private final String xmlValue;

    DmgStyling(String xmlValue, String displayName, @Html String description) {
        this.xmlValue = xmlValue;
        this.displayName = displayName;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public DmgStyling[] getEnumValues() {
        return values();
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public Enum[] getXMLEnums() {
        // Returns the same array as getEnumValues, all three constants.
        return getEnumValues();
    }
}
