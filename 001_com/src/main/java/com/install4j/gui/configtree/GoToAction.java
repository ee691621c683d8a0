/*
 * Action for the toolbar and popup menu that passes the panel's current selection on to its
 * handler.
 */
package com.install4j.gui.configtree;

import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class GoToAction extends ToolBarAction {
    public static final Icon icon = Dialogs.loadIcon("goto.svg");
    private TreePanel panel;

    public GoToAction(final TreePanel panel) {
        this.panel = panel;
        setLocalizedName("Go To Selection");
        putValue(SHORT_DESCRIPTION, "Go to the selected element");
        putValue(SMALL_ICON, icon);
        // Starts disabled; TreePanel enables it whenever the tree has a selected path.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.notifySelection();
    }
}
