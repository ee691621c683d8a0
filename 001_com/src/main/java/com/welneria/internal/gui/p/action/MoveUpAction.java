/*
 * Toolbar action that moves the selected item one place up via moveItemUp() on its
 * ListEditorPanel. It uses a bundle-supplied label and tooltip, the move-up icon and Alt+Up.
 */
package com.welneria.internal.gui.p.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.selector.ListEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class MoveUpAction extends ItemAction<ListEditorPanel> {

    public static final KeyStroke UP_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_DOWN_MASK);

    public MoveUpAction(ListEditorPanel target) {
        super(target);
        setLocalizedName(Messages2.getString("move.up.action"));
        putValue(Action.SHORT_DESCRIPTION, Messages2.getString("move.up.description"));
        Icons.MOVE_UP.applyTo(this);
        putValue(Action.ACCELERATOR_KEY, UP_KEY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only delegates; how the top row is handled is decided by the panel.
        getTarget().moveItemUp();
    }

}
