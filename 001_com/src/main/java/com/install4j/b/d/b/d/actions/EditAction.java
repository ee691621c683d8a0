/*
 * Toolbar action that asks the definition tree panel to edit the current node. It is bound to the
 * plain Enter key and starts disabled until other code enables it.
 */
package com.install4j.b.d.b.d.actions;

import com.welneria.internal.gui.Icons;
import com.install4j.definitiontree.ActivationType;
import com.install4j.definitiontree.DefinitionTreePanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.KeyStroke;

public class EditAction extends DefinitionTreeAction {

    private static final KeyStroke editKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

    public EditAction(DefinitionTreePanel definitionTree) {
        super(definitionTree);
        setLocalizedName("Edit Entry");
        Icons.EDIT.applyTo(this);
        putValue(SHORT_DESCRIPTION, "Edit entry");
        putValue(ACCELERATOR_KEY, editKey);
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A JTree event source is reported as ACCELERATOR and any other source, such as a toolbar
        // button, as BUTTON, so the panel can tell how editing was started.
        ActivationType activationType = e.getSource() instanceof JTree ? ActivationType.ACCELERATOR : ActivationType.BUTTON;
        getDefinitionTree().editCurrentNode(activationType);
    }
}
