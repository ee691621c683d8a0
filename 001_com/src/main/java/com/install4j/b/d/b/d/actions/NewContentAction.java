/*
 * Abstract action whose firing asks the definition tree panel to create new content; subclasses
 * set its appearance and keys.
 */
package com.install4j.b.d.b.d.actions;

import com.install4j.definitiontree.DefinitionTreePanel;

import java.awt.event.ActionEvent;

public abstract class NewContentAction extends DefinitionTreeAction {

    public NewContentAction(DefinitionTreePanel definitionTree) {
        super(definitionTree);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getDefinitionTree().newContent();
    }

}
