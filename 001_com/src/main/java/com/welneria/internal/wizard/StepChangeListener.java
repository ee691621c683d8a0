package com.welneria.internal.wizard;

/**
 * Hears when a wizard frame shows another step; "dialogCompleted" is passed when the last step
 * was finished.
 */
public interface StepChangeListener {
    void stepChanged(String id);
}
