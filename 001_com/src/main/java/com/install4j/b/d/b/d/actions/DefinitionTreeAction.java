/*
 * Base for toolbar actions that work on one definition tree panel. The panel is given once in the
 * constructor, and subclasses reach it through getDefinitionTree.
 */
package com.install4j.b.d.b.d.actions;

import com.welneria.internal.gui.ToolBarAction;
import com.install4j.definitiontree.DefinitionTreePanel;

public abstract class DefinitionTreeAction extends ToolBarAction {

    private DefinitionTreePanel definitionTree;

    protected DefinitionTreeAction(DefinitionTreePanel definitionTree) {
        this.definitionTree = definitionTree;
    }

    protected DefinitionTreePanel getDefinitionTree() {
        return definitionTree;
    }
}
