package com.install4j.config.beans;

/**
 * A config inside a style whose properties the users of the style may override.
 */
public interface StyleSource {
    StyleInfo getStyleInfo();

    /** The config in the style whose properties are overridden. */
    BeanConfig getConfig();

    /** The properties of the config that are offered for overriding. */
    PropertyGroup getPropertyGroup();
}
