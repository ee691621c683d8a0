// Stands in for com.jidesoft.grid.CellStyle of the commercial JIDE Grids (not served): colours, font style,
// alignment and border a StyleModel gives a cell; TreeTable applies it to the renderer component.
package com.jidesoft.grid;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

public class CellStyle {
    private Color foreground;
    private Color background;
    private Color selectionForeground;
    private Color selectionBackground;
    private int fontStyle = -1;
    private Font font;
    private int horizontalAlignment = -1;
    private Icon icon;
    private Border border;
    private String toolTipText;

    public Color getForeground() { return foreground; }
    public void setForeground(Color foreground) { this.foreground = foreground; }
    public Color getBackground() { return background; }
    public void setBackground(Color background) { this.background = background; }
    public Color getSelectionForeground() { return selectionForeground; }
    public void setSelectionForeground(Color c) { this.selectionForeground = c; }
    public Color getSelectionBackground() { return selectionBackground; }
    public void setSelectionBackground(Color c) { this.selectionBackground = c; }
    public int getFontStyle() { return fontStyle; }
    public void setFontStyle(int fontStyle) { this.fontStyle = fontStyle; }
    public Font getFont() { return font; }
    public void setFont(Font font) { this.font = font; }
    public int getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(int alignment) { this.horizontalAlignment = alignment; }
    public Icon getIcon() { return icon; }
    public void setIcon(Icon icon) { this.icon = icon; }
    public Border getBorder() { return border; }
    public void setBorder(Border border) { this.border = border; }
    public String getToolTipText() { return toolTipText; }
    public void setToolTipText(String toolTipText) { this.toolTipText = toolTipText; }

    /** Applies this style to a renderer component. */
    public void apply(Component c, boolean selected) {
        Color fg = selected && selectionForeground != null ? selectionForeground : selected ? null : foreground;
        Color bg = selected && selectionBackground != null ? selectionBackground : selected ? null : background;
        if (fg != null) {
            c.setForeground(fg);
        }
        if (bg != null) {
            c.setBackground(bg);
            if (c instanceof JComponent jc) {
                jc.setOpaque(true);
            }
        }
        if (font != null) {
            c.setFont(font);
        } else if (fontStyle != -1 && c.getFont() != null) {
            c.setFont(c.getFont().deriveFont(fontStyle));
        }
        if (c instanceof JLabel label) {
            if (horizontalAlignment != -1) {
                label.setHorizontalAlignment(horizontalAlignment);
            }
            if (icon != null) {
                label.setIcon(icon);
            }
        }
        if (c instanceof JComponent jc) {
            if (border != null) {
                jc.setBorder(border);
            }
            if (toolTipText != null) {
                jc.setToolTipText(toolTipText);
            }
        }
    }
}
