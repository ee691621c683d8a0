/*
 * Toolbar action that asks its ListEditorPanel to add an item. The caller supplies the localized
 * name and tooltip text, while the icon and accelerator are fixed.
 */
package com.welneria.internal.gui.p.action;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.selector.ListEditorPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.Nls;

/**
 * Add action for list
 */
public class AddItemAction extends ItemAction<ListEditorPanel> {

    /**
     * Taken from GuiConstants, so other code can bind the same add key stroke.
     */
    public static final KeyStroke ADD_KEY = GuiConstants.ADD_KEY_STROKE;

    public AddItemAction(ListEditorPanel target,
            @Nls String actionName,
            @Nls String longDescription) {
        super(target);
        setLocalizedName(actionName);
        putValue(Action.SHORT_DESCRIPTION, longDescription);
        Icons.ADD.applyTo(this);
        putValue(Action.ACCELERATOR_KEY, ADD_KEY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getTarget().addItem();
    }

}
