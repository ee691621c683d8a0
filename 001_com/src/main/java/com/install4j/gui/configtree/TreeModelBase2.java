/*
 * Base for tree models built from a list of D, with a helper that adds a run of items as nested
 * nodes.
 */
package com.install4j.gui.configtree;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import com.install4j.gui.tree.ConfigTreeModel;

public abstract class TreeModelBase2<D> extends ConfigTreeModel<List<D>> {
    /**
     * For [bean, property, comment] the result is bean, then property under it, then comment under
     * that, all below mutableTreeNode. Items of other types get no node, and the next item
     * attaches to the last node that was created.
     */
    protected void buildNodes(DefaultMutableTreeNode mutableTreeNode, List<TreeItem> treeItems) {
        DefaultMutableTreeNode node = mutableTreeNode;
        // each created node becomes the parent of the next one
        for (final TreeItem treeItem : treeItems) {
            DefaultMutableTreeNode newNode = null;
            if (treeItem instanceof BeanEntry) {
                newNode = new BeanEntryNode((BeanEntry) treeItem);
            } else if (treeItem instanceof PropertyItem) {
                newNode = new PropertyNode((PropertyItem) treeItem);
            } else if (treeItem instanceof CommentItem) {
                newNode = new CommentNode((CommentItem) treeItem);
            }
            if (newNode != null) {
                node.add(newNode);
                node = newNode;
            }
        }
    }
}
