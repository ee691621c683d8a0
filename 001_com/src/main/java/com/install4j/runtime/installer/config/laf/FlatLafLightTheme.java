package com.install4j.runtime.installer.config.laf;

/**
 * The FlatLaf themes an installer can use; a custom theme is loaded from a theme file.
 */
public enum FlatLafLightTheme {
    LIGHT_INTELLIJ("Light IntelliJ", false), LIGHT("Light", false), MAC_LIGHT("macOS Light", false), CUSTOM("Custom theme", true);

    private final String displayName;
    private final boolean custom;

    FlatLafLightTheme(String displayName, boolean custom) {
        this.displayName = displayName;
        this.custom = custom;
    }

    public boolean isCustom() {
        return custom;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
