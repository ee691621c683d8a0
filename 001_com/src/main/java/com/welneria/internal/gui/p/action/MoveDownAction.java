/*
 * Toolbar action that moves the selected item one place down by calling moveItemDown() on its
 * ListEditorPanel. Its label and tooltip come from the message bundle rather than the caller.
 */
package com.welneria.internal.gui.p.action;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.selector.ListEditorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class MoveDownAction extends ItemAction<ListEditorPanel> {

    /**
     * Alt+Down; MoveUpAction uses Alt+Up, so the pair share one modifier.
     */
    public static final KeyStroke DOWN_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_DOWN_MASK);

    public MoveDownAction(ListEditorPanel target) {
        super(target);
        setLocalizedName(Messages2.getString("move.down.action"));
        putValue(Action.SHORT_DESCRIPTION, Messages2.getString("move.down.description"));
        Icons.MOVE_DOWN.applyTo(this);
        putValue(Action.ACCELERATOR_KEY, DOWN_KEY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getTarget().moveItemDown();
    }
}
