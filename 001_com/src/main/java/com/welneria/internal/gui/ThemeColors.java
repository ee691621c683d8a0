/*
 * Shared theme color constants. Each IconColor is built from two RGB values, and INFO_BACKGROUND
 * is typed as a plain Color.
 */
package com.welneria.internal.gui;

import java.awt.Color;

/**
 * Theme colors for markers, info boxes and exclusions.
 */
public class ThemeColors {
    public static final IconColor DEFAULT_MARKER_COLOR = new IconColor(0x3574f0, 0x548af7);
    public static final IconColor INFO_BORDER = new IconColor(0x88a9e6, 0x3d5a8a);
    public static final Color INFO_BACKGROUND = new IconColor(0xf0f5ff, 0x25324d);
    public static final IconColor exclusionTint = new IconColor(0xdb3b4b, 0xdb5c5c);
}
