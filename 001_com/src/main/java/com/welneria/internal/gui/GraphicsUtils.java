package com.welneria.internal.gui;

import java.awt.Graphics2D;

/**
 * Facts about the scaling of a graphics context.
 */
public class GraphicsUtils {
    public static double getScaleFactor(Graphics2D g) {
        return g == null ? 1 : g.getTransform().getScaleX();
    }

    /** True for a scale that is not a whole number, such as 125 % or 150 %. */
    public static boolean isFractionalScaling(Graphics2D g) {
        double scale = getScaleFactor(g);
        return scale != Math.floor(scale);
    }

    /** Text metrics are exact pixel widths when the scale is a whole number. */
    public static boolean usesSimpleMetrics(Graphics2D g) {
        return !isFractionalScaling(g);
    }
}
