package com.welneria.internal.util;

/**
 * The progress range handed to the xar writer.
 */
public class ProgressContext extends ProgressRange {
    public ProgressContext(float start, float end) {
        super(start, end);
    }

    public ProgressContext(float start, float end, ProgressRange parent) {
        super(start, end, parent);
    }
}
