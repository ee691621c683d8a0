/*
 * Provides a toolbar action with a reset icon, whose name and tooltip come from the caller. When
 * triggered, it calls confirmRemove on its BeanListPanel.
 */
package com.install4j.ui.config.actions;

import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;
import com.install4j.gui.beantree.BeanListPanel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ResetAction extends ToolBarAction {
    /**
     * Loaded once and shared by every instance.
     */
    private static final Icon resetIcon = Dialogs.loadIcon("reset.svg");
    private BeanListPanel owner;

    public ResetAction(BeanListPanel owner, String name, String tooltip) {
        this.owner = owner;
        setLocalizedName(name);
        putValue(SHORT_DESCRIPTION, tooltip);
        putValue(SMALL_ICON, resetIcon);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // All the work is done by the owning panel's confirmRemove.
        owner.confirmRemove();
    }
}
