/*
 * Wizard variant of the shared single instance page that supplies only its note text: later starts
 * pass their arguments to the running instance through the launcher API's startup notification.
 */
package com.melmedor.wizard.steps;

import com.melmedor.ui.config.SingleInstancePage;
import com.melmedor.wizard.WizardFrame;

import org.jetbrains.annotations.NotNull;

/**
 * The exe maker's single instance page.
 */
public class SingleInstanceStep extends SingleInstancePage {
    public SingleInstanceStep(WizardFrame owner) {
        super(owner);
    }

    @NotNull
    @Override
    protected String getSingleInstanceNote() {
        return "A running instance receives the arguments of later starts through the startup notification of the launcher API.";
    }
}
