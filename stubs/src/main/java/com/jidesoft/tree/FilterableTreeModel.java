// Stands in for com.jidesoft.tree.FilterableTreeModel of the commercial JIDE Grids (not served): a view of a
// TreeModel that shows only the nodes a filter accepts (with their ancestors), optionally hiding parents left
// without children and keeping all children of an accepted node.
package com.jidesoft.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Caches each parent's filtered children by node identity until refresh, which each change of the
 * wrapped model, filter or flag triggers and which reports a structure change from the root. A
 * child shows without a filter, when the filter accepts it (a non-leaf under hideEmptyParentNode
 * only if a descendant shows) or when a descendant shows; keepAllChildren makes all below an
 * accepted one count in that descendant search.
 */
public class FilterableTreeModel implements TreeModel {
    private final TreeModel model;
    private final EventListenerList listeners = new EventListenerList();
    private final Map<Object, List<Object>> children = new IdentityHashMap<>();
    private Predicate<Object> filter;
    private boolean hideEmptyParentNode;
    private boolean keepAllChildren;

    public FilterableTreeModel(TreeModel model) {
        this.model = model;
        model.addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) { refresh(); }
            @Override
            public void treeNodesInserted(TreeModelEvent e) { refresh(); }
            @Override
            public void treeNodesRemoved(TreeModelEvent e) { refresh(); }
            @Override
            public void treeStructureChanged(TreeModelEvent e) { refresh(); }
        });
    }

    public TreeModel getActualModel() { return model; }
    public void setFilter(Predicate<Object> filter) { this.filter = filter; refresh(); }
    public boolean isHideEmptyParentNode() { return hideEmptyParentNode; }
    public void setHideEmptyParentNode(boolean hide) { hideEmptyParentNode = hide; refresh(); }
    public boolean isKeepAllChildren() { return keepAllChildren; }
    public void setKeepAllChildren(boolean keep) { keepAllChildren = keep; refresh(); }

    /** Applies the filter again and tells listeners the whole tree changed. */
    public void refresh() {
        children.clear();
        Object root = model.getRoot();
        if (root != null) {
            TreeModelEvent event = new TreeModelEvent(this, new TreePath(root));
            for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
                l.treeStructureChanged(event);
            }
        }
    }

    private List<Object> children(Object parent) {
        return children.computeIfAbsent(parent, p -> {
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < model.getChildCount(p); i++) {
                Object child = model.getChild(p, i);
                if (visible(child, false)) {
                    result.add(child);
                }
            }
            return result;
        });
    }

    private boolean visible(Object node, boolean ancestorAccepted) {
        if (filter == null || (keepAllChildren && ancestorAccepted)) {
            return true;
        }
        boolean accepted = filter.test(node);
        if (accepted && (!hideEmptyParentNode || model.isLeaf(node))) {
            return true;
        }
        for (int i = 0; i < model.getChildCount(node); i++) {
            if (visible(model.getChild(node, i), accepted)) {
                return true;
            }
        }
        return accepted && !hideEmptyParentNode;
    }

    @Override
    public Object getRoot() { return model.getRoot(); }
    @Override
    public Object getChild(Object parent, int index) { return children(parent).get(index); }
    @Override
    public int getChildCount(Object parent) { return children(parent).size(); }
    @Override
    public boolean isLeaf(Object node) { return model.isLeaf(node); }
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) { model.valueForPathChanged(path, newValue); }
    @Override
    public int getIndexOfChild(Object parent, Object child) { return children(parent).indexOf(child); }
    @Override
    public void addTreeModelListener(TreeModelListener l) { listeners.add(TreeModelListener.class, l); }
    @Override
    public void removeTreeModelListener(TreeModelListener l) { listeners.remove(TreeModelListener.class, l); }
}
