/*
 * Shared logic for edits that insert or remove a list of sibling nodes under one parent at a fixed
 * index. insertNodes puts the nodes back into the refreshed parent and selects them. removeNodes
 * deletes the refreshed nodes from the model and selects the node that preceded them. The offset
 * set by PairEdit shifts the insertion index when a removal and an addition touch the same parent.
 */
package com.install4j.b.d.b.d.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreeModel;
import com.install4j.definitiontree.DefinitionTreePanel;

import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class NodesEdit extends DefinitionTreeEdit {

    private final List<ConfigTreeNode> nodes;

    private final ConfigTreeNode parentNode;

    private final int index;

    // added to the insertion index when a paired edit changes the same parent node
    private int offset;

    public NodesEdit(List<ConfigTreeNode> _nodes, ConfigTreeNode _parentNode, int _index, DefinitionTreePanel definitionTree, String name, ViewItemAction viewItemAction, UndoConfigHandler undoHandler) {
        super(definitionTree, name, viewItemAction, undoHandler);
        nodes = _nodes;
        parentNode = _parentNode;
        index = _index;
    }

    public ConfigTreeNode getParentNode() {
        return parentNode;
    }

    public int getIndex() {
        return index;
    }

    protected void insertNodes() {
        DefinitionTreePanel owner = getDefinitionTree();
        DefinitionTreeModel model = owner.getTreeModel();
        ConfigTreeNode copyParent = owner.refreshNode(parentNode);
        owner.prepareAddedNodePath(new TreePath(copyParent));
        TreePath[] pathsToSelect = new TreePath[nodes.size()];
        // Walks the list from last to first and inserts every node at the same index, so each
        // insertion pushes the earlier ones down and the original order comes back; e.g. nodes A,
        // B, C at index 2 become children 2, 3 and 4 in that order.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            ConfigTreeNode current = nodes.get(i);
            int ind = index + offset;
            copyParent.insert(current, ind);
            model.nodesWereInserted(copyParent, new int[]{ind});
            TreePath newPath = new TreePath(current.getPath());
            // The slot is counted from the end, so the last node goes to slot 0 and the first node
            // to the last slot.
            pathsToSelect[nodes.size() - i - 1] = newPath;
        }
        owner.getTree().setSelectionPaths(pathsToSelect);
    }

    protected void removeNodes() {
        DefinitionTreePanel owner = getDefinitionTree();
        DefinitionTreeModel model = owner.getTreeModel();
        List<ConfigTreeNode> copyNodes = owner.refreshNodes(nodes);
        TreeNode backupNode = owner.getPreviousSelectedNode(copyNodes);
        for (ConfigTreeNode node : copyNodes) {
            model.deleteNode(node);
        }
        owner.selectNode(backupNode);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
