/*
 * Toolbar action that dissolves the selected group through the selector's ungroup method.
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

public class DissolveGroupAction extends ToolBarAction {
    /**
     * Alt+Shift+G is the Shift variant of CreateGroupAction's Alt+G, so creating and dissolving a
     * group share one key.
     */
    private final static KeyStroke ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);

    private BeanTreeTableSelector editor;

    public DissolveGroupAction(BeanTreeTableSelector treeTableEditor) {
        this.editor = treeTableEditor;
        this.setLocalizedName("Dissolve Group");
        putValue(SMALL_ICON, BorderUtils.ACTION_ICON);
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY);
    }

    public void actionPerformed(ActionEvent e) {
        editor.ungroup();
    }
}
