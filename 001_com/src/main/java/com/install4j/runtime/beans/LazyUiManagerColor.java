package com.install4j.runtime.beans;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * A color that is looked up in the UIManager each time it is painted, so it follows changes of
 * the look and feel. Black, or the fallback, if the key has no color.
 */
public class LazyUiManagerColor extends Color {
    private final String key;
    private Color fallback;
    private Color darkFallback;
    private String fallbackKey;

    public LazyUiManagerColor(String key) {
        super(0);
        this.key = key;
    }

    /** With labelFallback, a key without a color gives the labels' foreground. */
    public LazyUiManagerColor(String key, boolean labelFallback) {
        this(key);
        this.fallbackKey = labelFallback ? "Label.foreground" : null;
    }

    /** darkFallback, when not null, replaces fallback while the panels are dark. */
    public LazyUiManagerColor(String key, Color fallback, Color darkFallback) {
        this(key);
        this.fallback = fallback;
        this.darkFallback = darkFallback;
    }

    @Override
    public int getRGB() {
        Color color = UIManager.getColor(key);
        if (color == null && fallbackKey != null) {
            color = UIManager.getColor(fallbackKey);
        }
        if (color == null) {
            Color background = UIManager.getColor("Panel.background");
            boolean dark = background != null && (background.getRed() + background.getGreen() + background.getBlue()) < 3 * 128;
            color = dark && darkFallback != null ? darkFallback : fallback;
        }
        return color == null ? super.getRGB() : color.getRGB();
    }
}
