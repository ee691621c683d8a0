/*
 * Carries a light and a dark tint in one Color, so icon code can pick per theme while plain Swing
 * code sees the light value. The named constants are the shared tints; ACCENT, GENERAL, CHECKED
 * and type hold the same pair, as do several others.
 */
package com.welneria.internal.gui;

import com.formdev.flatlaf.FlatLaf;

import java.awt.Color;

/**
 * A tint for icons with one value for light and one for dark themes. As a Color it stands for the
 * light value.
 */
public class IconColor extends Color {
    public static final IconColor ACCENT = new IconColor(0x3574f0, 0x548af7);
    public static final IconColor GENERAL = new IconColor(0x3574f0, 0x548af7);
    public static final IconColor FILES = new IconColor(0xd28c00, 0xe0a437);
    public static final IconColor LAUNCHERS = new IconColor(0x208a3c, 0x57965c);
    public static final IconColor INSTALLER = new IconColor(0x7f51c2, 0x9d7bd1);
    public static final IconColor MEDIA = new IconColor(0x0f8c8c, 0x3ba9a9);
    public static final IconColor BUILD = new IconColor(0xc8501e, 0xdb7448);
    public static final IconColor CODE_SIGNING = new IconColor(0x8c6b4f, 0xb08d70);
    public static final IconColor BUILD_TINT = new IconColor(0x208a3c, 0x57965c);
    public static final IconColor STOP_TINT = new IconColor(0xdb3b4b, 0xdb5c5c);
    public static final IconColor CHECKED = new IconColor(0x3574f0, 0x548af7);
    public static final IconColor UNCHECKED = new IconColor(0x818594, 0x6f737a);
    public static final IconColor EXPIRED = new IconColor(0xdb3b4b, 0xdb5c5c);
    public static final IconColor QUICK_SEARCH_BACKGROUND = new IconColor(0xfff5b0, 0x5c5230);
    public static final IconColor error = new IconColor(0xdb3b4b, 0xdb5c5c);
    public static final IconColor method = new IconColor(0xc8501e, 0xdb7448);
    public static final IconColor type = new IconColor(0x3574f0, 0x548af7);
    public static final IconColor package_ = new IconColor(0x818594, 0x6f737a);
    public static final IconColor local = new IconColor(0x208a3c, 0x57965c);
    public static final IconColor static_ = new IconColor(0x7f51c2, 0x9d7bd1);

    private final Color lightColor;
    private final Color darkColor;

    /**
     * Both values are 0xRRGGBB and fully opaque. Equality and hash come from Color, so they
     * compare only the light value: two tints with the same light and different dark values are
     * equal.
     */
    public IconColor(int light, int dark) {
        super(light);
        this.lightColor = new Color(light);
        this.darkColor = new Color(dark);
    }

    public Color getLightColor() {
        return lightColor;
    }

    public Color getDarkColor() {
        return darkColor;
    }

    /**
     * Reads the current theme on each call, so a caller that caches the result keeps the old
     * theme's color after a switch.
     */
    public Color getCurrentColor() {
        return FlatLaf.isLafDark() ? darkColor : lightColor;
    }
}
