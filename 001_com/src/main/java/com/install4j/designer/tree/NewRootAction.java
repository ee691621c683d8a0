/*
 * Action for adding an installation root. It uses the renderer's root icon and Shift plus the
 * platform shortcut key with R. When triggered, it calls confirmAddRoot on the FileSetTreeEditor
 * that the constructor received.
 */
package com.install4j.designer.tree;

import com.welneria.internal.gui.GuiConstants;
import com.install4j.b.d.b.d.actions.DefinitionTreeAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class NewRootAction extends DefinitionTreeAction {
    private static final Icon newRootIcon = FileSetTreeRenderer.rootIcon;
    private static final KeyStroke newRootKey = KeyStroke.getKeyStroke(KeyEvent.VK_R, GuiConstants.SHORTCUT_MASK | KeyEvent.SHIFT_DOWN_MASK);

    public NewRootAction(FileSetTreeEditor definitionTree) {
        super(definitionTree);
        setLocalizedName("New Root");
        putValue(Action.SMALL_ICON, newRootIcon);
        putValue(Action.SHORT_DESCRIPTION, "Add a new installation root");
        putValue(Action.ACCELERATOR_KEY, newRootKey);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ((FileSetTreeEditor)getDefinitionTree()).confirmAddRoot();
    }
}
