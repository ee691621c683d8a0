/*
 * Undo record for nodes inserted under one parent at a recorded index. Undo removes them through
 * removeNodes, and redo inserts them again at that index through insertNodes; it is the mirror
 * image of NodesRemoveEdit.
 */
package com.install4j.b.d.b.d.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreePanel;

import java.util.List;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class NodesAddEdit extends NodesEdit {
    public NodesAddEdit(List<ConfigTreeNode> nodes, ConfigTreeNode parentNode, int index, DefinitionTreePanel definitionTree, String name, ViewItemAction viewItemAction, UndoConfigHandler undoHandler) {
        super(nodes, parentNode, index, definitionTree, name, viewItemAction, undoHandler);
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        removeNodes();
    }


    @Override
    protected void redoChange() throws CannotRedoException {
        insertNodes();
    }
}
