/*
 * Manifest wizard page whose only addition is requiring a LauncherWizard as parent.
 */
package com.install4j.associations;

import com.melmedor.wizard.steps.ManifestPage;
import com.install4j.gui.concepts.launchers.LauncherWizard;

public class LauncherPanelBase extends ManifestPage {

    public LauncherPanelBase(LauncherWizard parent) {
        super(parent);
    }

}
