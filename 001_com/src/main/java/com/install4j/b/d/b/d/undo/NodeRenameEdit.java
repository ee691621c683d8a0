/*
 * Undo record for a tree node's label. Undo applies the old text and redo the new one, each set as
 * the node's user object and followed by a model change notice and selection. Both strings are
 * fixed at construction.
 */
package com.install4j.b.d.b.d.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreePanel;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class NodeRenameEdit extends DefinitionTreeEdit {

    private final ConfigTreeNode node;

    private final String oldValue;

    private final String newValue;

    public NodeRenameEdit(ConfigTreeNode _node, String _oldValue, String _newValue, DefinitionTreePanel definitionTree, String name, ViewItemAction viewItemAction, UndoConfigHandler undoHandler) {
        super(definitionTree, name, viewItemAction, undoHandler);
        node = _node;
        oldValue = _oldValue;
        newValue = _newValue;
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        applyName(oldValue);
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        applyName(newValue);
    }

    protected ConfigTreeNode getNode() {
        return node;
    }

    private void applyName(String value) {
        DefinitionTreePanel owner = getDefinitionTree();
        // The label is set on the node that refreshNode returns for the stored one, and that same
        // returned node is then passed to updateNode.
        ConfigTreeNode copyNode = owner.refreshNode(node);
        copyNode.setUserObject(value);
        updateNode(copyNode);
    }

}
