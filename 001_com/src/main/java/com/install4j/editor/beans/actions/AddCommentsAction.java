/*
 * Toolbar action that adds comments to the selected rows of a bean tree table by delegating to the
 * selector passed to its constructor. It shows the shared action icon.
 */
package com.install4j.editor.beans.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class AddCommentsAction extends ToolBarAction {
    /**
     * Platform shortcut mask plus D. RemoveCommentsAction uses the same key with Shift added, so
     * the two actions form a pair.
     */
    private final static KeyStroke ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_D, GuiConstants.SHORTCUT_MASK);

    private BeanTreeTableSelector editor;

    public AddCommentsAction(BeanTreeTableSelector treeTableEditor) {
        this.editor = treeTableEditor;
        this.setLocalizedName("Add Comments");
        putValue(SMALL_ICON, BorderUtils.ACTION_ICON);
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY);
    }

    public void actionPerformed(ActionEvent e) {
        editor.addCommentsToSelection();
    }
}
