package com.install4j.runtime.beans.formcomponents;

/**
 * The font of a component: the look and feel default, derived from it, or a custom font.
 */
public enum FontType {
    DEFAULT("Default"), DERIVED("Derived"), CUSTOM("Custom");

    private final String displayName;

    FontType(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
