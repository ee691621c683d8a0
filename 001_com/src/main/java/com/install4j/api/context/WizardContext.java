package com.install4j.api.context;

import com.install4j.api.styles.StyleManager;

/**
 * The wizard window of an installer in GUI mode: its control buttons and styles.
 */
public interface WizardContext {
    void pressControlButton(ControlButtonType controlButtonType);

    StyleManager getStyleManager();
}
