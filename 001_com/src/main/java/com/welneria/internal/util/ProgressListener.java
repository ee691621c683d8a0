package com.welneria.internal.util;

/**
 * Maps the progress of a part of a task (0 to 1) to the progress of the whole task.
 */
public interface ProgressListener {
    float scale(float fraction);
}
