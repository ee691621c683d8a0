package com.install4j.runtime.installer;

import com.install4j.api.context.ControlButtonType;
import com.install4j.api.context.WizardContext;
import com.install4j.api.styles.StyleManager;

/**
 * Wizard context of installers without a wizard window (console and unattended mode): there are
 * no buttons to press and no styles.
 */
public class DummyWizardContext implements WizardContext {
    @Override
    public void pressControlButton(ControlButtonType controlButtonType) {
    }

    @Override
    public StyleManager getStyleManager() {
        return null;
    }
}
