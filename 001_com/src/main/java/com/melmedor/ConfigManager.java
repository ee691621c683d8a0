/*
 * Holds the project being edited and its modified flag. Replacing the project or changing the flag
 * sends a ConfigEvent to every registered listener.
 */
package com.melmedor;

import com.melmedor.config.ConfigEvent;
import com.melmedor.config.ConfigListener;
import com.melmedor.config.TransformableConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the edited project and its modified flag, and tells the listeners about changes. */
public class ConfigManager {
    /**
     * A copy-on-write list lets a listener add or remove listeners while an event is being
     * delivered, without breaking the loop.
     */
    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();
    private TransformableConfig config;
    private boolean modified;

    public TransformableConfig getConfig() {
        return config;
    }

    /** Replaces the project; the new one is unmodified. */
    public void setConfig(TransformableConfig config) {
        TransformableConfig oldConfig = this.config;
        this.config = config;
        // The flag is reset before firing, so listeners see an unmodified project. An event fires
        // even when the same project is set again.
        modified = false;
        fire(new ConfigEvent(oldConfig, config, false));
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        // Fires only on a real change, so repeated setModified(true) calls notify once.
        if (this.modified != modified) {
            this.modified = modified;
            fire(new ConfigEvent(config, config, modified));
        }
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    private void fire(ConfigEvent event) {
        for (ConfigListener listener : listeners) {
            listener.configChanged(event);
        }
    }
}
