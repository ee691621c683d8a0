/*
 * Undo record for nodes removed from one parent. Undo puts them back at the recorded index through
 * insertNodes, and redo deletes them again through removeNodes; it is the reverse of NodesAddEdit.
 */
package com.install4j.b.d.b.d.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreePanel;

import java.util.List;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class NodesRemoveEdit extends NodesEdit {
    public NodesRemoveEdit(List<ConfigTreeNode> nodes, ConfigTreeNode parentNode, int index, DefinitionTreePanel definitionTree, String name, ViewItemAction viewItemAction, UndoConfigHandler undoHandler) {
        super(nodes, parentNode, index, definitionTree, name, viewItemAction, undoHandler);
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        insertNodes();
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        removeNodes();
    }
}
