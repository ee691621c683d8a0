/*
 * Wizard context for the preview. Pressing any control button hides the applier's dialog, and the
 * style manager comes from the applier reached through the installer context.
 */
package com.install4j.formcomponents.styles;

import com.install4j.api.context.ControlButtonType;
import com.install4j.api.styles.StyleManager;
import com.install4j.runtime.installer.DummyWizardContext;

public class PreviewWizardContext extends DummyWizardContext {
    private FormComponentInstallerContext installerContext;

    public PreviewWizardContext(FormComponentInstallerContext installerContext) {
        this.installerContext = installerContext;
    }

    public void pressControlButton(ControlButtonType control) {
        installerContext.getApplier().setVisible(false);
    }

    public StyleManager getStyleManager() {
        return installerContext.getApplier().getStyleManager();
    }
}
