/*
 * Mixin for entries with an optional icon position. Implementers supply the flag and the two
 * coordinates. The default methods write them as three XML attributes, read them back through the
 * setters, and render a short position text for display.
 */
package com.install4j.config.entries;

import com.welneria.internal.util.XmlHelper;

import org.jdom2.Element;

public interface IconLocation {
    String KEY_USE_ICON_LOCATION = "useIconLocation";
    String KEY_ICON_X = "iconX";
    String KEY_ICON_Y = "iconY";

    boolean DEFAULT_USE_ICON_LOCATION = false;
    int DEFAULT_ICON_X = 0;
    int DEFAULT_ICON_Y = 0;

    void setUseIconLocation(boolean newBoolean);
    boolean isUseIconLocation();

    void setIconX(int newValue);
    int getIconX();

    void setIconY(int newValue);
    int getIconY();

    default void saveIconLocation(Element element) {
        // Compares against getDefaultUseIconLocation() rather than the constant, so an implementer
        // that overrides that method changes the flag's default when saving.
        XmlHelper.setAttribute(element, KEY_USE_ICON_LOCATION, isUseIconLocation(), getDefaultUseIconLocation());
        XmlHelper.setAttribute(element, KEY_ICON_X, getIconX(), DEFAULT_ICON_X);
        XmlHelper.setAttribute(element, KEY_ICON_Y, getIconY(), DEFAULT_ICON_Y);
    }

    default void readIconLocation(Element element) {
        // Each value goes through its setter with the current value passed as the fallback, so
        // reading can fire property changes.
        setUseIconLocation(XmlHelper.getBoolean(element, KEY_USE_ICON_LOCATION, isUseIconLocation()));
        setIconX(XmlHelper.getInt(element, KEY_ICON_X, getIconX()));
        setIconY(XmlHelper.getInt(element, KEY_ICON_Y, getIconY()));
    }

    default boolean getDefaultUseIconLocation() {
        return DEFAULT_USE_ICON_LOCATION;
    }

    default String getIconVerbose() {
        if (isUseIconLocation()) {
            // For x 10 and y 20 this gives " at (10,20)". The leading space lets it be appended to
            // a label; the result is empty when the location is off.
            return " at (" + getIconX() + "," + getIconY() + ")";
        } else {
            return "";
        }
    }
}
