/*
 * Check box tree model over project tree items (folders and components), used by
 * AbstractComponentTreeStep. rebuild replaces every node under an invisible root, checking each
 * item whose ID is in the given list, then expands the tree; getSelectedIds walks the nodes to
 * read back the checked IDs. setTree must come before rebuild, since expansion goes through
 * getTree.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.gui.tree.CheckTreeModel;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.tree.Folder;
import com.install4j.config.tree.TreeItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ComponentListTreeModel extends CheckTreeModel {

    public ComponentListTreeModel(ModificationListener modificationListener) {
        super(new DefaultMutableTreeNode(), modificationListener);
    }

    public void rebuild(List<TreeItem> components, List<String> selectedIds) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.root;
        root.removeAllChildren();
        addNodes(root, components, selectedIds);
        // Tells the view the whole structure changed, so it drops old paths before expansion.
        nodeStructureChanged(root);
        expandNodes();
    }

    /**
     * Walks depth-first and expands every node except those whose hasSelectedAncestor is true; the
     * plain root is not a ComponentListTreeNode and is always expanded.
     */
    private void expandNodes() {
        Enumeration enumeration = ((DefaultMutableTreeNode) root).depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
            if (!(node instanceof ComponentListTreeNode) || !((ComponentListTreeNode) node).hasSelectedAncestor()) {
                getTree().expandPath(new TreePath(node.getPath()));
            }
        }

    }

    private void addNodes(DefaultMutableTreeNode parent, List<TreeItem> components, List<String> selectedIds) {
        for (TreeItem component : components) {
            // A node starts checked when its ID is in the list; a duplicate ID in the list changes
            // nothing.
            ComponentListTreeNode node = new ComponentListTreeNode(this, component, selectedIds.contains(component.getId()));
            parent.add(node);
            // Only Folder items recurse, so plain components become leaves.
            if (component instanceof Folder) {
                addNodes(node, ((Folder)component).getChildren(), selectedIds);
            }
        }
    }

    public List<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        collectSelectedIds(ids, (DefaultMutableTreeNode) root);
        return ids;
    }

    /**
     * Pre-order: a node's ID is added before its folder's children. The cast holds because
     * addNodes adds only ComponentListTreeNode children.
     */
    private void collectSelectedIds(ArrayList<String> ids, DefaultMutableTreeNode defaultMutableTreeNode) {
        Enumeration enumeration = defaultMutableTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ComponentListTreeNode node = (ComponentListTreeNode) enumeration.nextElement();
            TreeItem component = node.getComponent();
            if (node.isSelected()) {
                ids.add(component.getId());
            }
            if (component instanceof Folder) {
                collectSelectedIds(ids, node);
            }
        }
    }
}
