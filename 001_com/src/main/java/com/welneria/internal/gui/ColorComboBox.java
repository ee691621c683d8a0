/*
 * Builds a color combo box whose list cells draw a ColorIcon swatch and, while colorValueVisible
 * is true, the color as "#RRGGBB". The renderer reads the flag each time a cell is painted, so the
 * setter only changes the flag and repaints.
 */
package com.welneria.internal.gui;

import com.jidesoft.combobox.ColorExComboBox;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A color chooser combo box that shows a swatch of the color and, if wanted, its "#RRGGBB" value.
 */
public class ColorComboBox extends ColorExComboBox {
    private boolean colorValueVisible = true;

    public ColorComboBox() {
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Passing "" rather than the value keeps the default renderer from showing the
                // value's toString, so a null or non-Color value gives an empty cell.
                super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
                if (value instanceof Color color) {
                    setIcon(new ColorIcon(color));
                    // Masking drops alpha, for example getRGB() 0xFFFF8000 gives "#FF8000".
                    setText(colorValueVisible ? String.format("#%06X", color.getRGB() & 0xffffff) : "");
                }
                return this;
            }
        });
    }

    public void setColorValueVisible(boolean colorValueVisible) {
        this.colorValueVisible = colorValueVisible;
        repaint();
    }
}
