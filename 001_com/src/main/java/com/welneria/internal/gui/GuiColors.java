package com.welneria.internal.gui;

/** Colors for markers drawn in the form and layout editors. */
public final class GuiColors {
    public static final IconColor LAYOUT_MARKER = new IconColor(0x4a90d9, 0x6aa5e8);

    private GuiColors() {
    }
}
