/*
 * Toolbar action, bound to Ctrl+Shift+S, for searching names, comments and properties.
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

public class SearchNamesAction extends ToolBarAction {
    private final static KeyStroke ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);

    private BeanTreeTableSelector editor;

    public SearchNamesAction(BeanTreeTableSelector treeTableEditor) {
        this.editor = treeTableEditor;
        this.setLocalizedName("Search Names, Comments and Properties");
        putValue(SMALL_ICON, BorderUtils.ACTION_ICON);
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY);
    }

    /**
     * Calls showReplaceDialog, so this entry opens the replace dialog rather than the find dialog
     * that SearchIdAction opens.
     */
    public void actionPerformed(ActionEvent e) {
        editor.showReplaceDialog();
    }
}
