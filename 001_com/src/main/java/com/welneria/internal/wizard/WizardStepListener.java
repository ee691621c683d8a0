package com.welneria.internal.wizard;

/**
 * Hears when a wizard dialog shows another step.
 */
public interface WizardStepListener {
    void stepChanged(String id);
}
