/*
 * Paints a color icon 16 px square, scaled with UIScale, with a 1 px margin around a filled square
 * and a darker frame. The color must be set before painting, since the frame comes from
 * color.darker().
 */
package com.welneria.internal.gui;

import com.formdev.flatlaf.util.UIScale;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A 16 px square filled with a color, with a thin darker frame.
 */
public class ColorIcon implements Icon {
    private Color color;

    public ColorIcon(Color color) {
        this.color = color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int size = getIconWidth();
        g.setColor(color);
        // At scale 1 the fill is 14x14 starting at offset 1; drawRect covers width plus one pixel,
        // so size - 3 frames those same 14 pixels.
        g.fillRect(x + 1, y + 1, size - 2, size - 2);
        g.setColor(color.darker());
        g.drawRect(x + 1, y + 1, size - 3, size - 3);
    }

    @Override
    public int getIconWidth() {
        return UIScale.scale(16);
    }

    @Override
    public int getIconHeight() {
        return UIScale.scale(16);
    }
}
