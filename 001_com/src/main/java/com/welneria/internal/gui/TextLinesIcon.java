/*
 * Paints a tool bar button image with lines of text centered under it. Width is the larger of the
 * scaled minimum text width and the image width. Height is estimated from the number of non-null
 * lines, and a disabled copy paints in the label disabled color.
 */
package com.welneria.internal.gui;

import com.formdev.flatlaf.util.UIScale;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A tool bar button icon: an image with lines of text centered below it.
 */
public class TextLinesIcon implements Icon {
    private static final int GAP = 2;
    private Icon icon;
    private String[] textLines;
    private int textWidth;
    private int heightDelta;
    private boolean disabled;

    public TextLinesIcon(Icon icon, String[] textLines) {
        this.icon = icon;
        this.textLines = textLines;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setTextLines(String[] textLines) {
        this.textLines = textLines;
    }

    /** The minimum width of the text column. */
    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    /** Height added to the icon's own. */
    public void setHeightDelta(int heightDelta) {
        this.heightDelta = heightDelta;
    }

    /** The same image and text, painted in the disabled color. */
    public Icon getDisabledIcon() {
        // The copy keeps the width and height settings, so enabled and disabled icons measure the
        // same.
        TextLinesIcon copy = new TextLinesIcon(icon, textLines);
        copy.textWidth = textWidth;
        copy.heightDelta = heightDelta;
        copy.disabled = true;
        return copy;
    }

    /**
     * Null entries are skipped, both when painting and in the height.
     */
    private int lineCount() {
        int count = 0;
        for (String line : textLines) {
            if (line != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int width = getIconWidth();
        if (icon != null) {
            // Only an Icon2 has a disabled form; any other image is painted unchanged.
            Icon painted = disabled && icon instanceof Icon2 icon2 ? icon2.getDisabledIcon() : icon;
            painted.paintIcon(c, g, x + (width - icon.getIconWidth()) / 2, y);
        }
        // Works on a copy of the graphics, so the hints, font and color set here do not leak to
        // the caller.
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(UIManager.getFont("Label.font"));
            g2.setColor(disabled || !c.isEnabled() ? UIManager.getColor("Label.disabledForeground") : c.getForeground());
            FontMetrics fm = g2.getFontMetrics();
            int lineY = y + (icon != null ? icon.getIconHeight() : 0) + UIScale.scale(GAP) + fm.getAscent();
            for (String line : textLines) {
                if (line != null) {
                    g2.drawString(line, x + (width - fm.stringWidth(line)) / 2, lineY);
                    lineY += fm.getHeight();
                }
            }
        } finally {
            g2.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return Math.max(UIScale.scale(textWidth), icon != null ? icon.getIconWidth() : 0);
    }

    @Override
    public int getIconHeight() {
        int iconHeight = icon != null ? icon.getIconHeight() : 0;
        // Each line is estimated at font size * 4 / 3. With a 12 pt font, a 16 px image, GAP
        // scaled to 2 and two lines, the height is 16 + 2 + 32 = 50 plus heightDelta. heightDelta
        // is not scaled, unlike textWidth.
        return iconHeight + UIScale.scale(GAP) + lineCount() * UIManager.getFont("Label.font").getSize() * 4 / 3 + heightDelta;
    }
}
