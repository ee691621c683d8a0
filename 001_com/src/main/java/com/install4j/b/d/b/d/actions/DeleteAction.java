/*
 * Toolbar action that deletes the selected nodes of its definition tree panel. It fires from its
 * button or from the plain Delete key.
 */
package com.install4j.b.d.b.d.actions;

import com.welneria.internal.gui.Icons;
import com.install4j.definitiontree.DefinitionTreePanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class DeleteAction extends DefinitionTreeAction {

    private static final KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    public DeleteAction(DefinitionTreePanel definitionTree) {
        super(definitionTree);
        setLocalizedName("Delete Entry");
        putValue(SMALL_ICON, Icons.DELETE);
        putValue(SHORT_DESCRIPTION, "Delete entry");
        putValue(ACCELERATOR_KEY, deleteKey);
        // Starts disabled, so neither the button nor the Delete key does anything until other code
        // enables it.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getDefinitionTree().deleteSelectedNodes();
    }
}
