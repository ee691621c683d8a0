/*
 * Toolbar action that forwards to the target panel's editItem(), using the caller's localized name
 * and tooltip, the edit icon and Alt+E. It keeps no state of its own beyond the target held by
 * ItemAction.
 */
package com.welneria.internal.gui.p.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.selector.ListEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.Nls;

/**
 * Edit action for list
 */
public class EditAction extends ItemAction<ListEditorPanel> {

    /**
     * Alt+E; on macOS EnableSelectedAction binds Alt+Shift+E, which differs from this only by the
     * Shift modifier.
     */
    public static final KeyStroke EDIT_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_DOWN_MASK);

    public EditAction(ListEditorPanel target, @Nls String actionName,
            @Nls String longDescription) {
        super(target);
        setLocalizedName(actionName);
        putValue(Action.SHORT_DESCRIPTION, longDescription);
        Icons.EDIT.applyTo(this);
        putValue(Action.ACCELERATOR_KEY, EDIT_KEY);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        getTarget().editItem();
    }

}
