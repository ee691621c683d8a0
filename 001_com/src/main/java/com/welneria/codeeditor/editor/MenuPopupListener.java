/*
 * Listens to a popup menu and, when the menu is about to hide, asks the component that invoked it
 * to take the focus again. The other two popup events do nothing.
 */
package com.welneria.codeeditor.editor;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Gives the focus back to the editor whose popup menu closes.
 */
public class MenuPopupListener implements PopupMenuListener {

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        Component invoker = ((JPopupMenu)e.getSource()).getInvoker();
        // A menu shown without an invoker leaves the focus alone.
        if (invoker != null) {
            invoker.requestFocusInWindow();
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
