package com.welneria.internal.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds the configuration a window edits and whether it has unsaved changes ("modified" and
 * "config" property changes go to the listeners), or, made for a product, the base URL of the
 * product's online help (getContext).
 */
public class ConfigHolder {
    private static final String HELP_HOST = "https://www.vendor.example/";
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final String context;
    private Object config;
    private boolean modified;

    public ConfigHolder() {
        this.context = null;
    }

    /**
     * localHelp: the help is read from the installation, so the base URL is empty.
     */
    public ConfigHolder(String productName, String version, boolean localHelp) {
        this.context = localHelp ? "" : HELP_HOST + productName + "/help/" + version + "/";
    }

    public String getContext() {
        return context;
    }

    public Object getConfig() {
        return config;
    }

    public void setConfig(Object config) {
        Object old = this.config;
        this.config = config;
        changeSupport.firePropertyChange("config", old, config);
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        boolean old = this.modified;
        this.modified = modified;
        changeSupport.firePropertyChange("modified", old, modified);
    }

    public void addConfigListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
