package com.install4j.runtime.beans;

import com.install4j.api.UiUtil;

import java.awt.Color;

/**
 * A color with a variant for light and one for dark desktops. It paints as the variant that
 * matches the current look and feel.
 */
public class LightOrDarkColor extends Color {
    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    private final Color lightColor;
    private final Color darkColor;

    public LightOrDarkColor(Color lightColor, Color darkColor) {
        super(lightColor.getRGB(), true);
        this.lightColor = lightColor;
        this.darkColor = darkColor;
    }

    public Color getLightColor() {
        return lightColor;
    }

    public Color getDarkColor() {
        return darkColor;
    }

    @Override
    public int getRGB() {
        return (UiUtil.isDarkDesktop() ? darkColor : lightColor).getRGB();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LightOrDarkColor other && lightColor.equals(other.lightColor) && darkColor.equals(other.darkColor);
    }

    @Override
    public int hashCode() {
        return lightColor.hashCode() * 31 + darkColor.hashCode();
    }
}
