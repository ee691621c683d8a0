package com.install4j.associations;

import com.melmedor.wizard.config.ConfigPanelBase;
import com.install4j.gui.concepts.launchers.LauncherWizard;

/**
 * Ties ConfigPanelBase to a LauncherWizard parent and adds nothing else.
 */
public class LauncherPanelBase extends ConfigPanelBase {

    public LauncherPanelBase(LauncherWizard parent) {
        super(parent);
    }

}
