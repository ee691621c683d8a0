package com.welneria.internal.gui;

import javax.swing.JComponent;

/**
 * A card that names the component to focus when it is shown.
 */
public interface FocusTargetProvider {
    JComponent getFocusTarget();
}
