/*
 * Paints a rectangle of one color with a border line in another color, as an icon. The size
 * defaults to 16x16 in unscaled pixels and can be changed. The border color is fixed at
 * construction, while the fill color can be swapped.
 */
package com.welneria.internal.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** A filled rectangle with a border line, as an icon. */
public class ColorSwatch implements Icon {
    private Color color;
    private final Color borderColor;
    private int width = 16;
    private int height = 16;

    public ColorSwatch(Color color, Color borderColor) {
        this.color = color;
        this.borderColor = borderColor;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(borderColor);
        // drawRect spans width plus one pixel, so width - 1 puts the border on the outermost
        // pixels of the fill.
        g.drawRect(x, y, width - 1, height - 1);
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
