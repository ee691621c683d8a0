/*
 * Toolbar action that asks the bean tree table selector to copy its current selection to the
 * clipboard.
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

public class CopyBeanNameAction extends ToolBarAction {
    /**
     * Combines the Ctrl and Shift masks directly instead of using the platform shortcut mask, so
     * the binding is Ctrl+Shift+C on every platform.
     */
    private final static KeyStroke ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);

    private BeanTreeTableSelector editor;

    public CopyBeanNameAction(BeanTreeTableSelector treeTableEditor) {
        this.editor = treeTableEditor;
        this.setLocalizedName("Copy bean name to clipboard");
        putValue(SMALL_ICON, BorderUtils.ACTION_ICON);
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY);
    }

    public void actionPerformed(ActionEvent e) {
        editor.copySelectedToClipboard();
    }
}
