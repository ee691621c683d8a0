package com.install4j.config.beans;

/**
 * Whether a config inside a style may be overridden by the screens that use the style, and the
 * override title under which they do it.
 */
public class StyleInfo {
    private final boolean override;
    private final String value;

    public StyleInfo(boolean override, String value) {
        this.override = override;
        this.value = value;
    }

    public boolean isOverride() {
        return override;
    }

    public String getValue() {
        return value;
    }
}
