package com.install4j.config;

/**
 * An entry of the project that has an ID and a name that the user can configure.
 */
public interface ConfigItem {
    String getId();

    /**
     * With resolve, variables in the name are replaced by their values.
     */
    String getConfiguredName(boolean resolve);
}
