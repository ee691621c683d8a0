/*
 * Toolbar action that removes the current item by calling removeItem() on its ListEditorPanel. It
 * uses a bundle-supplied label and tooltip and the remove icon.
 */
package com.welneria.internal.gui.p.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.selector.ListEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Remove action for list
 */
public class RemoveAction extends ItemAction<ListEditorPanel> {

    /**
     * Plain Delete with no modifier, unlike the Alt-based shortcuts of the sibling list actions.
     */
    public static final KeyStroke DELETE_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    public RemoveAction(ListEditorPanel target) {
        super(target);
        setLocalizedName(Messages2.getString("remove.action"));
        putValue(Action.SHORT_DESCRIPTION, Messages2.getString("remove.description"));
        Icons.REMOVE.applyTo(this);
        putValue(Action.ACCELERATOR_KEY, DELETE_KEY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getTarget().removeItem();
    }

}
