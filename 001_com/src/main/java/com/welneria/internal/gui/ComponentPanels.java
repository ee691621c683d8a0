package com.welneria.internal.gui;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** A component with a button to its right. */
public final class ComponentPanels {
    private ComponentPanels() {
    }

    public static JPanel createWithButton(JComponent component, JComponent button) {
        return ComponentUtil.combine(component, button);
    }
}
