package com.welneria.internal.gui;

import javax.swing.JMenu;

/** A menu of the menu bar; its popup is never a heavyweight window so it paints like the rest. */
public class BaseMenu extends JMenu {
    public BaseMenu(String text) {
        super(text);
        getPopupMenu().setLightWeightPopupEnabled(true);
    }
}
