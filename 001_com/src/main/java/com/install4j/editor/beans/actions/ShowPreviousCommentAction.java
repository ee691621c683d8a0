/*
 * Toolbar action, bound to Shift+F2, that moves the selection back to the previous comment through
 * the selector's selectPreviousComment.
 */
package com.install4j.editor.beans.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class ShowPreviousCommentAction extends ToolBarAction {
    /**
     * The Shift variant of the plain F2 used for the next comment, so the two bindings form a
     * forward and backward pair.
     */
    private final static KeyStroke ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.SHIFT_DOWN_MASK);

    private BeanTreeTableSelector editor;

    public ShowPreviousCommentAction(BeanTreeTableSelector treeTableEditor) {
        this.editor = treeTableEditor;
        this.setLocalizedName("Show Previous Comment");
        putValue(SMALL_ICON, BorderUtils.ACTION_ICON);
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY);
    }

    public void actionPerformed(ActionEvent e) {
        editor.selectPreviousComment();
    }
}
