package com.welneria.internal.gui.laf;

import com.formdev.flatlaf.ui.FlatPanelUI;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * FlatLaf look for JIDE's extended combo boxes: the panel of the combo box takes the colors and
 * border of a FlatLaf combo box.
 */
public class FlatExComboBoxUI extends FlatPanelUI {
    protected FlatExComboBoxUI() {
        super(false);
    }

    public static ComponentUI createUI(JComponent c) {
        return new FlatExComboBoxUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        c.setBackground(UIManager.getColor("ComboBox.background"));
        c.setBorder(UIManager.getBorder("ComboBox.border"));
    }
}
