package com.welneria.internal.gui;

/** Set while the code editor paints the line with the caret line highlight. */
public final class LineHighlightState {
    private static volatile boolean active;

    private LineHighlightState() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        LineHighlightState.active = active;
    }
}
