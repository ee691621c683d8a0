/*
 * Toolbar action, bound to Alt+G, that asks the selector to add an element for the item that
 * getSelectedItem returns.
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

public class CreateGroupAction extends ToolBarAction {
    private final static KeyStroke ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.ALT_DOWN_MASK);

    private BeanTreeTableSelector editor;

    public CreateGroupAction(BeanTreeTableSelector treeTableEditor) {
        this.editor = treeTableEditor;
        this.setLocalizedName("Create Group From Selection");
        putValue(SMALL_ICON, BorderUtils.ACTION_ICON);
        putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY);
    }

    /**
     * Whatever the protected getSelectedItem hook returns is passed unchanged to addElementFor.
     */
    public void actionPerformed(ActionEvent e) {
        editor.addElementFor(getSelectedItem());
    }

    /**
     * Returns null in this class, so addElementFor receives null unless a subclass overrides this
     * method.
     */
    protected Object getSelectedItem() {
        return null;
    }
}
