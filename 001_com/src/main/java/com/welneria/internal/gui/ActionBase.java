package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * A tool bar action that may open a menu below the button that fired it, or act as a toggle.
 * Its enabled state is refreshed by updateActionState.
 */
public abstract class ActionBase extends ToolBarAction {
    private JMenu menu;
    private int menuOffset;

    /** The menu the action opens; offset moves the popup right of the button's left edge. */
    protected void setMenu(JMenu menu, int offset) {
        this.menu = menu;
        this.menuOffset = offset;
        updateActionState();
    }

    protected JMenu getMenu() {
        return menu;
    }

    /** Enabled while the menu, if any, has an enabled item. */
    protected void updateActionState() {
        if (menu != null) {
            boolean enabled = false;
            for (Component item : menu.getMenuComponents()) {
                enabled |= item.isEnabled();
            }
            setEnabled(enabled);
        }
    }

    protected boolean isToggle() {
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (menu != null && e.getSource() instanceof Component source) {
            updateActionState();
            JPopupMenu popup = menu.getPopupMenu();
            popup.show(source, menuOffset, source.getHeight());
        }
    }
}
