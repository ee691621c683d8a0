package com.welneria.internal.wizard;

/**
 * Hears what happens in a wizard: a screen was activated, the wizard was canceled.
 */
public interface WizardListener {
    default void screenActivated(String screenId) {
    }

    default void cancelWizard() {
    }
}
