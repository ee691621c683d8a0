/*
 * Enumerates the DPI awareness choices for the launcher GUI: always, never, or only when the
 * project's minimum Java version is 9 or higher. Each choice has a display name, the XML value
 * that stores it and a description.
 */
package com.melmedor.config;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.util.Described;
import com.welneria.internal.util.XMLEnum;

import org.jetbrains.annotations.Nullable;

public enum DpiAwareness implements XMLEnum, Described {
    ALWAYS("Always", "true", "The GUI displayed by the launcher is DPI aware and scales itself correctly."),
    NEVER("Never", "false", "The GUI displayed by the launcher is not DPI aware and needs to be scaled by Windows."),
    JAVA9_PLUS("Java 9+", "java9+", "For Java 9 or higher, the basic high-DPI handling in AWT/Swing is acceptable for most applications, so this option activates it if the minimum Java version of the project is at least Java 9.");

    private final String xmlValue;

    private final String displayName;

    @Localizable
    private final String description;

    @Nullable
    public static DpiAwareness fromXMLValue(String input) {
        for (DpiAwareness da : DpiAwareness.values()) {
            if (da.getXMLValue().equals(input)) {
                return da;
            }
        }
        return null;
    }

    DpiAwareness(String displayName, String xmlValue, @Localizable String description) {
        this.xmlValue = xmlValue;
        this.displayName = displayName;
        this.description = description;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public DpiAwareness[] getValues() {
        return values();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // toString shows the display name, for example Java 9+ for JAVA9_PLUS.
        return displayName;
    }

    @Override
    public Enum[] getXMLEnums() {
        return getValues();
    }
}
