package com.welneria.internal.gui;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A filter field for a tree: the display model shows the nodes whose text contains the typed text
 * (ignoring case) and their parents. Optionally all children of a matching node stay, and parents
 * without any shown child are hidden.
 */
public class TreeFilterField extends JTextField {
    private final TreeModel model;
    private final Map<Object, Boolean> shown = new IdentityHashMap<>();
    private final EventListenerList listeners = new EventListenerList();
    private boolean hideEmptyParentNode;
    private boolean keepAllChildren;
    private boolean filtering;
    private JTree tree;

    private final TreeModel displayModel = new TreeModel() {
        @Override
        public Object getRoot() {
            return model.getRoot();
        }

        @Override
        public Object getChild(Object parent, int index) {
            return children(parent).get(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return children(parent).size();
        }

        @Override
        public boolean isLeaf(Object node) {
            return model.isLeaf(node);
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
            model.valueForPathChanged(path, newValue);
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return children(parent).indexOf(child);
        }

        @Override
        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(TreeModelListener.class, l);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(TreeModelListener.class, l);
        }
    };

    public TreeFilterField(TreeModel model) {
        this.model = model;
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyFilter(getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilter(getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilter(getText());
            }
        });
    }

    public void setHideEmptyParentNode(boolean hideEmptyParentNode) {
        this.hideEmptyParentNode = hideEmptyParentNode;
    }

    public void setKeepAllChildren(boolean keepAllChildren) {
        this.keepAllChildren = keepAllChildren;
    }

    public void setTree(JTree tree) {
        this.tree = tree;
    }

    public TreeModel getDisplayTreeModel() {
        return displayModel;
    }

    private List<Object> children(Object parent) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < model.getChildCount(parent); i++) {
            Object child = model.getChild(parent, i);
            if (!filtering || Boolean.TRUE.equals(shown.get(child))) {
                result.add(child);
            }
        }
        return result;
    }

    /** Shows the nodes that match the filter; an empty filter shows all. */
    public void applyFilter(String filter) {
        shown.clear();
        String text = filter.trim().toLowerCase();
        filtering = !text.isEmpty();
        if (filtering) {
            compute(model.getRoot(), text, false);
        }
        TreeModelEvent event = new TreeModelEvent(displayModel, new Object[]{model.getRoot()});
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            listener.treeStructureChanged(event);
        }
        if (tree != null) {
            tree.repaint();
        }
    }

    private boolean compute(Object node, String text, boolean parentMatched) {
        boolean matches = String.valueOf(node).toLowerCase().contains(text);
        boolean keep = matches || (keepAllChildren && parentMatched);
        boolean childShown = false;
        for (int i = 0; i < model.getChildCount(node); i++) {
            childShown |= compute(model.getChild(node, i), text, keep);
        }
        boolean show = childShown || (keep && !(hideEmptyParentNode && !model.isLeaf(node) && model.getChildCount(node) > 0 && !childShown));
        shown.put(node, show);
        return show;
    }
}
