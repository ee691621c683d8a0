package com.install4j.config.entries;

import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * Stores the icon location flag and coordinates as attributes, using the IconLocation default
 * helpers.
 */
public class PlatformIconConfig extends ConfigEntry implements IconLocation {
    private boolean useIconLocation = DEFAULT_USE_ICON_LOCATION;
    private int iconX = DEFAULT_ICON_X;
    private int iconY = DEFAULT_ICON_Y;

    protected PlatformIconConfig(TransformableConfig context, String nameKey) {
        super(context, nameKey);
    }

    @Override
    public boolean isUseIconLocation() {
        return useIconLocation;
    }

    @Override
    public void setUseIconLocation(boolean newBoolean) {
        firePropertyChange(KEY_USE_ICON_LOCATION, useIconLocation, newBoolean);
        useIconLocation = newBoolean;
    }

    @Override
    public int getIconX() {
        return iconX;
    }

    @Override
    public void setIconX(int newValue) {
        firePropertyChange(KEY_ICON_X, iconX, newValue);
        iconX = newValue;
    }

    @Override
    public int getIconY() {
        return iconY;
    }

    @Override
    public void setIconY(int newValue) {
        firePropertyChange(KEY_ICON_Y, iconY, newValue);
        iconY = newValue;
    }

    @Override
    protected void writeXml(Element element) {
        super.writeXml(element);
        saveIconLocation(element);
    }

    @Override
    protected void readXml(Element element) {
        super.readXml(element);
        // readIconLocation goes through the setters, so reading fires property change events.
        // Missing attributes leave the current field values in place.
        readIconLocation(element);
    }
}
