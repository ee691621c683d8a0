/*
 * Undo record for one node added to a folder. Undo deletes the node from the tree model and
 * selects the node the panel finds before it. Redo adds the stored node again under the refreshed
 * parent folder and prepares its path. The parent is captured at construction, so the node must
 * already hang under a FolderNode by then.
 */
package com.install4j.b.d.b.d.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreePanel;
import com.install4j.definitiontree.FolderNode;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AddNodeEdit extends DefinitionTreeEdit {
    private ConfigTreeNode node;
    private FolderNode parentNode;

    public AddNodeEdit(ConfigTreeNode node, DefinitionTreePanel definitionTree, String name, ViewItemAction viewItemAction, UndoConfigHandler undoHandler) {
        super(definitionTree, name, viewItemAction, undoHandler);
        this.node = node;
        this.parentNode = (FolderNode) node.getParent();
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        DefinitionTreePanel owner = getDefinitionTree();
        // Maps the stored node to the instance the panel now holds, and picks the fallback
        // selection before that node leaves the tree.
        ConfigTreeNode copyNode = owner.refreshNode(node);
        TreeNode backupNode = owner.getPreviousSelectedNode(copyNode);
        owner.getTreeModel().deleteNode(copyNode);
        owner.selectNode(backupNode);
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        DefinitionTreePanel owner = getDefinitionTree();
        owner.getTreeModel().addNode(node, (FolderNode) owner.refreshNode(parentNode));
        owner.prepareAddedNodePath(new TreePath(node.getPath()));
    }

}
