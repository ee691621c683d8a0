package com.welneria.internal.util;

/**
 * The progress range handed to the macOS compilers.
 */
public class ProgressMonitor extends ProgressRange {
    public ProgressMonitor(float start, float end) {
        super(start, end);
    }

    public ProgressMonitor(float start, float end, ProgressRange parent) {
        super(start, end, parent);
    }
}
