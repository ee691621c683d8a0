package com.welneria.internal.util;

/**
 * The progress range of an archive or media step; calculate is scale.
 */
public class ProgressCalculator extends ProgressRange {
    public ProgressCalculator(float start, float end) {
        super(start, end);
    }

    public ProgressCalculator(float start, float end, ProgressRange parent) {
        super(start, end, parent);
    }

    public float calculate(float fraction) {
        return scale(fraction);
    }
}
