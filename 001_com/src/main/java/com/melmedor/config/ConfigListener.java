package com.melmedor.config;

/** Told when the edited project is replaced or reloaded, or its modified state changes. */
public interface ConfigListener {
    void configChanged(ConfigEvent event);
}
