package com.install4j.config;

/**
 * Told when the "show IDs" setting of the global settings changes.
 */
public interface IdChangeListener {
    void idDisplaySettingChanged();
}
