package com.welneria.internal.gui.laf;

import com.formdev.flatlaf.ui.FlatTableHeaderUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * FlatLaf look for the table headers of cell-styled JIDE tables.
 */
public class FlatCellStyleTableHeaderUI extends FlatTableHeaderUI {
    public static ComponentUI createUI(JComponent c) {
        return new FlatCellStyleTableHeaderUI();
    }
}
