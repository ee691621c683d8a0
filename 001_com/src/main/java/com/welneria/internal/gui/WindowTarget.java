package com.welneria.internal.gui;

/**
 * Where a project opens: in a new window or in the current one, or not at all.
 */
public enum WindowTarget {
    NEW_WINDOW("New window"),
    THIS_WINDOW("This window"),
    CANCEL("Cancel");

    private final String label;

    WindowTarget(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
