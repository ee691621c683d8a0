package com.install4j.associations;

import com.melmedor.wizard.config.ExtraOptionsPage;
import com.install4j.gui.concepts.launchers.LauncherWizard;

/**
 * Launcher wizard variant of the shared extra options page, unchanged.
 */
public class ExtraLauncherOptionsPage extends ExtraOptionsPage {

    public ExtraLauncherOptionsPage(LauncherWizard wizard) {
        super(wizard);
    }

}
