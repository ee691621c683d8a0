package com.welneria.internal.gui;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** A field with a button to its right. */
public final class FieldButtonPanels {
    private FieldButtonPanels() {
    }

    public static JPanel combine(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }
}
