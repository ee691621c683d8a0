/*
 * Toolbar action that asks the definition tree panel to rename the current node. It fires from its
 * button or from R pressed with the menu shortcut modifier.
 */
package com.install4j.b.d.b.d.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.install4j.definitiontree.DefinitionTreePanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class RenameAction extends DefinitionTreeAction {

    private static final KeyStroke renameKey = KeyStroke.getKeyStroke(KeyEvent.VK_R, GuiConstants.MENU_SHORTCUT_MASK);

    public RenameAction(DefinitionTreePanel definitionTree) {
        super(definitionTree);
        setLocalizedName("Rename Entry");
        Icons.RENAME.applyTo(this);
        putValue(SHORT_DESCRIPTION, "Rename entry");
        putValue(ACCELERATOR_KEY, renameKey);
        // Disabled at creation, like the delete and edit actions, so the key stroke has no effect
        // until other code enables it.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getDefinitionTree().renameCurrentNode();
    }
}
