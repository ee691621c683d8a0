package com.welneria.internal.gui;

/** MigLayout gaps shared by settings panels. */
public final class LayoutConstants {
    /** Indent of dependent rows, in pixels. */
    public static final int GAP = 20;

    private LayoutConstants() {
    }
}
