/*
 * Base for undoable edits on a definition tree panel. It hands the panel's JTree and the undo
 * handler to UndoableComponentEdit and gives subclasses the panel plus a shared node refresh step.
 */
package com.install4j.b.d.b.d.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreePanel;

public abstract class DefinitionTreeEdit extends UndoableComponentEdit {
    private DefinitionTreePanel definitionTree;

    public DefinitionTreeEdit(DefinitionTreePanel definitionTree, String name, ViewItemAction viewItemAction, UndoConfigHandler undoHandler) {
        super(name, viewItemAction, definitionTree.getTree(), undoHandler);
        this.definitionTree = definitionTree;
    }

    protected DefinitionTreePanel getDefinitionTree() {
        return definitionTree;
    }

    /**
     * Tells the tree model that the node changed so its display is redrawn, then lets the panel
     * prepare it as the selected node.
     */
    protected void updateNode(ConfigTreeNode node) {
        DefinitionTreePanel owner = getDefinitionTree();
        owner.getTreeModel().nodeChanged(node);
        owner.prepareSelectedNode(node);
    }
}
