/*
 * Reserves icon space without drawing anything. Callers give the size in unscaled units, and each
 * size query converts them to pixels.
 */
package com.welneria.internal.gui;

import com.formdev.flatlaf.util.UIScale;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that paints nothing and only takes space.
 */
public class EmptyIcon implements Icon {
    private final int width;
    private final int height;

    public EmptyIcon(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
        // This is scaled on every call rather than once in the constructor, so the size follows
        // the current UI scale factor.
        return UIScale.scale(width);
    }

    @Override
    public int getIconHeight() {
        return UIScale.scale(height);
    }
}
