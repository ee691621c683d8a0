package com.welneria.internal.gui;

import java.awt.Color;

/**
 * Small color computations.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /** The color with each RGB component scaled to the given percentage (alpha kept). */
    public static Color shade(Color color, float percent) {
        float f = Math.max(0f, percent) / 100f;
        return new Color(clamp(color.getRed() * f), clamp(color.getGreen() * f), clamp(color.getBlue() * f), color.getAlpha());
    }

    /** Mixes two colors; weight 0 gives a, 1 gives b. */
    public static Color blend(Color a, Color b, float weight) {
        float w = Math.max(0f, Math.min(1f, weight));
        return new Color(clamp(a.getRed() + (b.getRed() - a.getRed()) * w),
                clamp(a.getGreen() + (b.getGreen() - a.getGreen()) * w),
                clamp(a.getBlue() + (b.getBlue() - a.getBlue()) * w),
                clamp(a.getAlpha() + (b.getAlpha() - a.getAlpha()) * w));
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
