package com.install4j.runtime.beans;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * A color that is looked up in the UIManager each time it is painted, so it follows changes of
 * the look and feel. Black if the key has no color.
 */
public class LazyUiManagerColor extends Color {
    private final String key;

    public LazyUiManagerColor(String key) {
        super(0);
        this.key = key;
    }

    @Override
    public int getRGB() {
        Color color = UIManager.getColor(key);
        return color == null ? super.getRGB() : color.getRGB();
    }
}
