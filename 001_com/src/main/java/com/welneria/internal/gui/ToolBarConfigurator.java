package com.welneria.internal.gui;

import javax.swing.JMenu;

/** Contributes the tool bar settings items to a menu. */
public interface ToolBarConfigurator {
    void populateMenu(JMenu menu);
}
