/*
 * Draws a label that can also underline its text. setUnderlined stores the flag and repaints, and
 * paintComponent draws a line under the text after the normal label painting.
 */
package com.welneria.internal.gui;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * A label that can draw its text underlined.
 */
public class TextComponent extends JLabel {
    private boolean underlined;

    public TextComponent() {
    }

    public TextComponent(String text) {
        super(text);
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (underlined && getText() != null && !getText().isEmpty()) {
            Insets insets = getInsets();
            int textWidth = getFontMetrics(getFont()).stringWidth(getText());
            // The line starts after the left inset and after any icon plus its gap, and it spans
            // the width of the text.
            int x = insets.left + (getIcon() != null ? getIcon().getIconWidth() + getIconTextGap() : 0);
            // One pixel below the baseline, which is the top inset plus the font ascent.
            int y = insets.top + getFontMetrics(getFont()).getAscent() + 1;
            g.setColor(getForeground());
            g.drawLine(x, y, x + textWidth, y);
        }
    }
}
