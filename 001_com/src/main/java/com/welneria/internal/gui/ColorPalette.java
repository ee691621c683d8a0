package com.welneria.internal.gui;

/** Colors telling installer from uninstaller items. */
public final class ColorPalette {
    public static final IconColor INSTALL = new IconColor(0x208a3c, 0x57965c);
    public static final IconColor UNINSTALL = new IconColor(0xc8501e, 0xdb7448);

    private ColorPalette() {
    }
}
