/*
 * Item action that renames the selected entry of the bean tree table it targets, bound to the
 * platform shortcut plus R.
 */
package com.install4j.editor.beans.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.p.action.ItemAction;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class RenameAction extends ItemAction<BeanTreeTableSelector> {
    private final static KeyStroke ACCELERATOR_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_R, GuiConstants.SHORTCUT_MASK);

    /**
     * The selector becomes the action's target through the superclass. The icon comes from
     * registering with the icon registry instead of setting SMALL_ICON directly.
     */
    public RenameAction(BeanTreeTableSelector editor) {
        super(editor);
        this.setLocalizedName("Rename");
        this.putValue(Action.SHORT_DESCRIPTION, "Rename selected item");
        Icons.REGISTRY.register(this);
        this.putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY);
    }

    /**
     * Uses the target handed to the superclass rather than a field of its own.
     */
    public void actionPerformed(ActionEvent e) {
        getTarget().renameSelected();
    }
}
