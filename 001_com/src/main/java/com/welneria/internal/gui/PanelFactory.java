/*
 * Static shortcuts that delegate to ComponentUtil and FileChooserUtils to build a field with a
 * button beside it.
 */
package com.welneria.internal.gui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A field with a button beside it.
 */
public class PanelFactory {
    public static JPanel wrap(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }

    public static JButton createBrowseButton() {
        return FileChooserUtils.createBrowseButton();
    }

    /**
     * Same call as wrap, so either name gives the same panel.
     */
    public static JPanel createFieldPanel(JComponent field, JComponent button) {
        return ComponentUtil.combine(field, button);
    }
}
