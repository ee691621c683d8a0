/*
 * Toolbar action, bound to plain F2, that moves the selection to the next comment through the
 * selector.
 */
package com.install4j.editor.beans.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class ShowNextCommentAction extends ToolBarAction {
    /**
     * A modifier value of 0 means F2 with no modifier keys. ShowPreviousCommentAction uses
     * Shift+F2 for the opposite direction.
     */
    private final static KeyStroke ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);

    private BeanTreeTableSelector editor;

    public ShowNextCommentAction(BeanTreeTableSelector treeTableEditor) {
        this.editor = treeTableEditor;
        this.setLocalizedName("Show Next Comment");
        putValue(SMALL_ICON, BorderUtils.ACTION_ICON);
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY);
    }

    public void actionPerformed(ActionEvent e) {
        editor.selectNextComment();
    }
}
