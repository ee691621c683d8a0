/*
 * A flat check-box tree: a hidden root without handles whose direct children wrap list items.
 * setItems clears and rebuilds those children, then reports one structure change; getItems and
 * isItemSelected read them back by position. A dirty flag and a set of change listeners serve
 * package code: setItems clears the flag, and fireChange sends one ChangeEvent to each registered
 * listener.
 */
package com.welneria.internal.gui.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class ElementTree extends CheckBoxTree
{
    private boolean dirty = false;
    /**
     * A HashSet keeps a listener added twice only once, and notification order is unspecified.
     */
    private Set<ChangeListener> changeListeners = new HashSet<>();

    public ElementTree()
    {
        super(new DefaultTreeModel(new DefaultMutableTreeNode()));
    }

    @Override
    protected boolean shouldShowRootHandles()
    {
        return false;
    }

    @Override
    protected boolean shouldShowRoot()
    {
        return false;
    }

    public void addChangeListener(ChangeListener l)
    {
        changeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        changeListeners.remove(l);
    }

    @SuppressWarnings("unused")
    public boolean isDirty()
    {
        return dirty;
    }

    void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    /**
     * convenience method - set the items in the list using default selection handling
     */
    public void setItems(List<? extends CheckableNode2> items)
    {
        setItems(items, null);
    }

    public void setItems(List<? extends CheckableNode2> items, CheckableNode.SelectionListener selectionListener)
    {
        // Each rebuild resets the flag to clean.
        dirty = false;
        try
        {
            // Any exception from ending an edit is swallowed so the rebuild still runs.
            stopEditing();  // a safety net
        } catch (final Exception ex)
        {
            // ignored
        }
        DefaultTreeModel model = (DefaultTreeModel)getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
        root.removeAllChildren();
        for (CheckableNode2 item : items) {
            // Every item gets its own node sharing the model and listener; a null listener leaves
            // the nodes without a selection callback.
            CheckableNode node = new CheckableNode(model, item, selectionListener);
            root.add(node);
        }
        // A single structure event after all adds replaces per-node insertion events.
        model.nodeStructureChanged(root);
    }

    public List<CheckableNode2> getItems()
    {
        DefaultMutableTreeNode root = getRootNode();
        // Returns the user objects, which are the items given to setItems, in the same order.
        List<CheckableNode2> items = new ArrayList<>(root.getChildCount());
        for (int i = 0; i < root.getChildCount(); i++) {
            items.add((CheckableNode2)getNodeAt(i).getUserObject());
        }
        return items;
    }

    public boolean isItemSelected(int index)
    {
        // An index outside the root's children makes getChildAt throw
        // ArrayIndexOutOfBoundsException.
        return getNodeAt(index).isSelected();
    }

    private DefaultMutableTreeNode getRootNode()
    {
        TreeModel tableModel = getModel();
        return (DefaultMutableTreeNode)tableModel.getRoot();
    }

    private CheckableNode getNodeAt(int index)
    {
        return (CheckableNode)getRootNode().getChildAt(index);
    }

    void fireChange(Object source)
    {
        // A fresh event carrying the given source is built on each call and shared by all
        // listeners.
        ChangeEvent e = new ChangeEvent(source);
        for (ChangeListener l : changeListeners) {
            l.stateChanged(e);
        }
    }
}
