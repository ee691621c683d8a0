package com.welneria.internal.gui;

import javax.swing.Icon;

/** Icons shared by unrelated views. */
public final class CommonIcons {
    /** Blank 16x16 space holder where an item has no icon. */
    public static final Icon PLACEHOLDER = new EmptyIcon(16, 16);

    private CommonIcons() {
    }
}
