/*
 * Renders a color cell as a swatch icon followed by the cell's text. The swatch first fills a grey
 * checkerboard, so transparent or missing colors show the pattern. It then paints either a plain
 * color over the whole area or, for a LightOrDarkColor, the light color in the upper-left triangle
 * and the dark color in the lower-right triangle, split on the bottom-left to top-right diagonal.
 * A grey outline comes last. The icon's size follows the renderer's current height.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.BorderUtils;
import com.install4j.runtime.beans.LightOrDarkColor;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.ContextSensitiveCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;

public class ColorCellRenderer extends ContextSensitiveCellRenderer {

    private final static Color CHECKER_COLOR;
    private final static Color OUTLINE_COLOR;

    static {
        CHECKER_COLOR = new Color(0xCCCCCC);
        OUTLINE_COLOR = Color.GRAY;
    }

    /**
     * The class is an inner class so that the icon size can follow the enclosing renderer's
     * height.
     */
    private class ColorSwatchIcon implements Icon {
        private final static int CHECKER_SIZE = 4;
        private final static double GOLDEN_RATIO = 1.618;
        private final static int BORDER_WIDTH = 1;

        private Color color;

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            this.color = color;
        }


        @Override
        public void paintIcon(Component c, final Graphics g, final int x, int y) {
            BorderUtils.paint(g, () -> ColorSwatchIcon.this.paintSwatch(g, x, y));
        }

        private void paintSwatch(Graphics g, int x, int y) {
            // The area is inset by one pixel on each side. With a renderer height of 20, the icon
            // is 16 high and (int)(16*1.618)=25 wide, so the area is 23 by 14.
            Rectangle bounds = new Rectangle(x + BORDER_WIDTH, y + BORDER_WIDTH, getIconWidth() - 2 * BORDER_WIDTH, getIconHeight() - 2 * BORDER_WIDTH);
            fillCheckerPattern(g, bounds);

            if (color != null) {
                if (color instanceof LightOrDarkColor) {
                    int left = bounds.x;
                    int right = bounds.x + bounds.width;
                    int top = bounds.y;
                    int bottom = bounds.y + bounds.height;

                    LightOrDarkColor lightOrDarkColor = (LightOrDarkColor) color;
                    // A half whose color is transparent becomes null and is skipped, so the
                    // checkerboard stays visible in that triangle.
                    Color darkColor = LightOrDarkColorConverter.nullIfTransparent(lightOrDarkColor.getDarkColor());
                    if (darkColor != null) {
                        g.setColor(darkColor);
                        g.fillPolygon(new int[]{left, right, right, left}, new int[]{bottom, top, bottom, bottom}, 4);
                    }
                    Color lightColor = LightOrDarkColorConverter.nullIfTransparent(lightOrDarkColor.getLightColor());
                    if (lightColor != null) {
                        g.setColor(lightColor);
                        g.fillPolygon(new int[]{left, right, left, left}, new int[]{top, top, bottom, top}, 4);
                    }
                } else {
                    g.setColor(color);
                    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                }
            }

            g.setColor(OUTLINE_COLOR);
            // drawRect spans width+1 by height+1 pixels, so the outline ends on the icon's last
            // column and row.
            g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        private void fillCheckerPattern(Graphics g, Rectangle bounds) {
            g.setColor(CHECKER_COLOR);

            int maxX = bounds.x + bounds.width;
            int maxY = bounds.y + bounds.height;
            boolean incrementX = false;
            // Rows advance by 4 pixels and squares by 8, so each row fills every other 4-pixel
            // square. The starting x alternates between an offset of 5 and an offset of 1 from
            // bounds.x, which staggers the rows into a checkerboard. Squares at the right and
            // bottom edges are clipped to maxX and maxY.
            for (int y = bounds.y + BORDER_WIDTH; y <= maxY; y += CHECKER_SIZE) {
                for (int x = incrementX ? bounds.x + BORDER_WIDTH : bounds.x + BORDER_WIDTH + CHECKER_SIZE; x <= maxX; x += 2 * CHECKER_SIZE) {
                    g.fillRect(x, y, Math.min(CHECKER_SIZE, maxX - x), Math.min(CHECKER_SIZE, maxY - y));
                }
                incrementX = !incrementX;
            }
        }

        @Override
        public int getIconWidth() {
            return (int) (getIconHeight() * GOLDEN_RATIO);
        }

        @Override
        public int getIconHeight() {
            // The icon is 4 pixels shorter than the renderer, so its height depends on the
            // renderer's size at paint time.
            return ColorCellRenderer.this.getHeight() - 4;
        }

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call sets the cell text, colors and font before the icon is added.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // A new icon is made for each call. For values that are not a Color, its color stays null
        // and only the checkerboard and outline are painted.
        ColorSwatchIcon colorSwatchIcon = new ColorSwatchIcon();
        if (value instanceof Color) {
            colorSwatchIcon.setColor((Color) value);
        }
        setIcon(colorSwatchIcon);
        setIconTextGap(6);

        // mark this component as a table cell renderer for JIDE combo boxes
        putClientProperty("AbstractComboBox.isTableCellRenderer", this);
        return this;
    }

    @Override
    public ConverterContext getConverterContext() {
        // The renderer always reports the light-or-dark context, whatever context the property
        // carries.
        return LightOrDarkColorConverter.LIGHT_OR_DARK_CONTEXT;
    }
}
