/*
 * Toolbar action that asks its ListEditorPanel to duplicate the current item. The caller supplies
 * the localized name and tooltip; the icon is fixed.
 */
package com.welneria.internal.gui.p.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.selector.ListEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.Nls;

public class DuplicateAction extends ItemAction<ListEditorPanel> {

    /**
     * Alt+D; the macOS shortcut of DisableSelectedAction adds Shift to the same letter, so the two
     * key strokes stay distinct.
     */
    public static final KeyStroke DUPLICATE_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_DOWN_MASK);

    public DuplicateAction(ListEditorPanel target, @Nls String actionName,
            @Nls String longDescription) {
        super(target);
        setLocalizedName(actionName);
        putValue(Action.SHORT_DESCRIPTION, longDescription);
        Icons.DUPLICATE.applyTo(this);
        putValue(Action.ACCELERATOR_KEY, DUPLICATE_KEY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getTarget().duplicateItem();
    }

}
