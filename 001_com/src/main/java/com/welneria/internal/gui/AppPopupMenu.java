package com.welneria.internal.gui;

import javax.swing.JPopupMenu;

/**
 * Popup menu of the framework; it never takes the focus from the component it opens on.
 */
public class AppPopupMenu extends JPopupMenu {
    public AppPopupMenu() {
        setFocusable(false);
    }
}
