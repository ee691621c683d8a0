package com.welneria.internal.util;

/**
 * The share [start, end] of a task that one step of it takes. scale maps the step's own progress
 * (0 to 1) into that share and on through the parent range, so nested steps report the progress
 * of the whole task. Without a parent the result is in the units of start and end.
 */
public class ProgressRange implements ProgressListener {
    private final float start;
    private final float end;
    private final ProgressRange parent;

    public ProgressRange(float start, float end) {
        this(start, end, null);
    }

    public ProgressRange(float start, float end, ProgressRange parent) {
        this.start = start;
        this.end = end;
        this.parent = parent;
    }

    @Override
    public float scale(float fraction) {
        float value = start + Math.max(0f, Math.min(1f, fraction)) * (end - start);
        return parent == null ? value : parent.scale(value);
    }

    public float at(float fraction) {
        return scale(fraction);
    }

    /**
     * The overall progress for a step progress given in percent.
     */
    public float getProgress(float percent) {
        return scale(percent / 100f);
    }
}
