/*
 * Adapts the index-based ElementSelector to an ElementTree whose hidden root holds one level of
 * CheckableNode items. An index is a node's position among the root's children. Selection,
 * removal, insertion and hit testing translate between those positions and tree paths. The tree is
 * created in setupControls before the superclass setup, and setupEventHandlers adds its selection
 * listener.
 */
package com.welneria.internal.gui.tree;

import java.awt.Component;
import java.awt.Point;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.welneria.internal.gui.selector2.ElementSelector;

public abstract class AbstractTreeList<E extends CheckableNode2> extends ElementSelector
{
    /**
     * Null until setupControls runs; every other method here relies on it being set.
     */
    private ElementTree tree;

    @SuppressWarnings("unused")
    protected AbstractTreeList(Component parent)
    {
        super(parent);
    }

    /**
     * Scans only the root's direct children and matches the user object by identity, not equals.
     * The first match is selected and scrolled into view; with no match nothing changes.
     */
    public void selectItem(E item)
    {
        for (Enumeration iter = getRootNode().children(); iter.hasMoreElements(); ) {
            CheckableNode node = (CheckableNode)iter.nextElement();
            if (node.getUserObject() == item) {
                TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                break;
            }
        }
    }

    @Override
    protected void newElements()
    {
        // Rebuilds every root child from the current element list through ElementTree.setItems.
        tree.setItems(getElementsInternal());
    }

    @Override
    public JComponent getDisplayComponent()
    {
        return tree;
    }

    @Override
    protected int getLeadSelectionIndex()
    {
        // the lead selection index is not tracked
        return -1;
    }

    @Override
    protected void setLeadSelectionIndex(int index)
    {
    }

    /**
     * The tree allows a single selection, so the result holds at most one index: the selected
     * node's position under its parent. It is an empty array when nothing is selected.
     */
    @Override
    protected int[] getSelectedIndices()
    {
        TreePath path = tree.getSelectionPath();
        if (path == null)
        {
            return new int[0];
        }

        CheckableNode last = (CheckableNode)path.getLastPathComponent();
        return new int[]{ last.getParent().getIndex(last) };
    }

    @Override
    protected void setSelectedIndex(int index, boolean value)
    {
        // NOTE: ignoring command to NOT select
        CheckableNode node = (CheckableNode)getRootNode().getChildAt(index);
        // Any in-progress cell edit is ended before the selection moves.
        tree.stopEditing();
        tree.setSelectionPath(new TreePath(node.getPath()));
    }

    @SuppressWarnings("unused")
    @Override
    protected void removeIndexFromList(int index)
    {
        CheckableNode node = (CheckableNode)getRootNode().getChildAt(index);
        tree.stopEditing();
        getTreeModel().removeNodeFromParent(node);
    }

    protected void insertItem(E item, int index)
    {
        // The node is given the tree model so its later check changes report nodeChanged.
        // insertNodeInto fires the insertion event to the tree.
        CheckableNode node = new CheckableNode(getTreeModel(), item);
        tree.stopEditing();
        getTreeModel().insertNodeInto(node, getRootNode(), index);
    }

    @Override
    protected int locationToIndex(Point location)
    {
        // Returns -1 when the point is not over a row.
        TreePath path = tree.getPathForLocation(location.x, location.y);
        if (path == null)
        {
            return -1;
        }

        CheckableNode last = (CheckableNode)path.getLastPathComponent();
        return last.getParent().getIndex(last);
    }

    protected ElementTree getTree()
    {
        return tree;
    }

    @Override
    protected void setupControls()
    {
        // The tree is built before delegating to the superclass setup, so the overrides above see
        // a non-null tree from then on.
        tree = new ElementTree();
        super.setupControls();
    }

    @Override
    protected void setupEventHandlers()
    {
        super.setupEventHandlers();
        // Enabled state is refreshed before the hook runs. Either lead path may be null, such as
        // when the selection is cleared.
        tree.addTreeSelectionListener(e -> {
            checkEnabledStatus();
            onSelectionChanged(e.getNewLeadSelectionPath(), e.getOldLeadSelectionPath());
        });
    }

    protected void onSelectionChanged(TreePath newSelection, TreePath oldSelection)
    {
    }

    protected DefaultTreeModel getTreeModel()
    {
        return (DefaultTreeModel) tree.getModel();
    }

    protected DefaultMutableTreeNode getRootNode()
    {
        return (DefaultMutableTreeNode) getTreeModel().getRoot();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void insertElementIntoList(Object item, int index) {
        // E erases to CheckableNode2, so an item of another type throws ClassCastException here.
        insertItem((E)item, index);
    }
}
