/*
 * Toolbar action that removes comments from the bean tree table's selected rows by delegating to
 * the selector. It shows the shared action icon.
 */
package com.install4j.editor.beans.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class RemoveCommentsAction extends ToolBarAction {
    /**
     * The platform shortcut mask and the Shift mask are combined with a bitwise OR, which makes
     * this the Shift variant of the add-comments binding on D.
     */
    private final static KeyStroke ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_D, GuiConstants.SHORTCUT_MASK | InputEvent.SHIFT_DOWN_MASK);

    private BeanTreeTableSelector editor;

    public RemoveCommentsAction(BeanTreeTableSelector treeTableEditor) {
        this.editor = treeTableEditor;
        this.setLocalizedName("Remove Comments");
        putValue(SMALL_ICON, BorderUtils.ACTION_ICON);
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY);
    }

    public void actionPerformed(ActionEvent e) {
        editor.removeCommentsFromSelection();
    }
}
