package com.welneria.internal.gui;

import java.awt.Color;

import javax.swing.JButton;

/** Conversions between colors and their stored RGB form, and the color chooser button. */
public final class ColorUtils {
    private ColorUtils() {
    }

    public static Color toColor(int rgb) {
        return new Color(rgb & 0xffffff);
    }

    /** "#rrggbb" or "rrggbb"; null or unparsable gives black. */
    public static Color toColor(String rgb) {
        if (rgb == null || rgb.isBlank()) {
            return Color.BLACK;
        }
        try {
            return toColor(Integer.parseInt(rgb.trim().replaceFirst("^#", ""), 16));
        } catch (NumberFormatException e) {
            return Color.BLACK;
        }
    }

    public static int toRgb(Color color) {
        return color.getRGB() & 0xffffff;
    }

    public static JButton createColorButton() {
        return new JButton("Choose...");
    }
}
