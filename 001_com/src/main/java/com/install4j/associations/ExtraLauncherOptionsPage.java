/*
 * Wires the inherited redirection step to a launcher wizard; it adds no behavior of its own.
 */
package com.install4j.associations;

import com.melmedor.wizard.steps.RedirectionPage;
import com.install4j.gui.concepts.launchers.LauncherWizard;

public class ExtraLauncherOptionsPage extends RedirectionPage {

    public ExtraLauncherOptionsPage(LauncherWizard wizard) {
        super(wizard);
    }

}
