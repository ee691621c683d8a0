/*
 * Reuses the inherited VM type step for launchers, changing only its description so it points to
 * where the JRE search sequence is set.
 */
package com.install4j.associations;

import com.melmedor.wizard.steps.VmTypePage;
import com.install4j.gui.concepts.launchers.LauncherWizard;

public class JreSearchPage extends VmTypePage {

    public JreSearchPage(LauncherWizard wizard) {
        super(wizard);
    }

    @Override
    protected String getDescription() {
        return "The search sequence for the JRE is specified on the \"General Settings->Java Version\" step.";
    }
}
