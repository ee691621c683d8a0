package com.welneria.internal.gui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** A chooser button and the row holding a field with it. */
public final class ChooserButtonSupport {
    private ChooserButtonSupport() {
    }

    public static JButton createChooserButton() {
        return ChooserUtils.createButton();
    }

    public static JPanel createFieldWithButton(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }
}
