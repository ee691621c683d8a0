/*
 * Filters a JTree through a text field: the constructor points the tree at FilteredModel, a view
 * over the DefaultTreeModel that lists only children marked as shown. Each edit of the field runs
 * applyFilter, which turns the text into a regex, fills the visible map by a walk over the whole
 * tree and tells the tree that the whole structure changed. Model events pass straight to the tree
 * while the field is empty and force a full re-filter otherwise. The fromStart, caseSensitive and
 * wildcard settings take effect only on the next applyFilter.
 */
package com.welneria.internal.gui.quicksearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * A filter field for a tree. The tree shows a filtered view of the model: while text is typed,
 * only nodes whose text matches (and the nodes on their way to the root) are shown. Matching
 * ignores case unless set otherwise, may be anchored at the start of the text, and may use the
 * wildcards * and ?. An optional node filter must also accept a matching node.
 */
public class TreeFilterPanel extends JPanel {

    /** Decides which nodes may match a filter. */
    public interface NodeFilter {
        boolean accepts(DefaultMutableTreeNode node);
    }

    private final JTree tree;
    private final NodeFilter nodeFilter;
    private final JTextField textField = new JTextField();
    private final FilteredModel displayModel = new FilteredModel();
    private DefaultTreeModel treeModel;
    private TreeModelListener modelListener;
    private boolean fromStart;
    private boolean caseSensitive;
    private boolean wildcardEnabled;
    /**
     * Maps each node to its shown flag from the last filter run; empty means no filter and every
     * node shows. A filter run always stores at least the root, so the map is never empty while
     * text is set.
     */
    private final Map<Object, Boolean> visible = new HashMap<>();

    public TreeFilterPanel(JTree tree, DefaultTreeModel model, NodeFilter nodeFilter) {
        super(new MigLayout("insets 0", "[grow]"));
        this.tree = tree;
        this.nodeFilter = nodeFilter;
        add(textField, "growx");
        // The model must be set before the tree gets displayModel, because FilteredModel reads
        // treeModel for every query.
        setTreeModel(model);
        tree.setModel(displayModel);
        // Any change to the text, including setText and clearing it, re-runs the filter.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });
    }

    public void setTreeModel(DefaultTreeModel treeModel) {
        // Detaches the listener from the old model so that model no longer drives this view.
        if (this.treeModel != null) {
            this.treeModel.removeTreeModelListener(modelListener);
        }
        this.treeModel = treeModel;
        modelListener = new TreeModelListener() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                refresh(e, TreeModelListener::treeNodesChanged);
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e) {
                refresh(e, TreeModelListener::treeNodesInserted);
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
                refresh(e, TreeModelListener::treeNodesRemoved);
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                applyFilter();
            }

            // With no filter the view mirrors the model one to one, so the event's indices and
            // children still fit and can be forwarded; with a filter they may not fit, so
            // everything is recomputed.
            private void refresh(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> forward) {
                if (textField.getText().isEmpty()) {
                    displayModel.fire(e, forward);
                } else {
                    applyFilter();
                }
            }
        };
        treeModel.addTreeModelListener(modelListener);
    }

    public TreeModel getDisplayTreeModel() {
        return displayModel;
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void setFilterVisible(boolean filterVisible) {
        setVisible(filterVisible);
        if (!filterVisible) {
            // Clearing the text runs applyFilter through the document listener, so a hidden filter
            // leaves the tree unfiltered.
            textField.setText("");
        }
    }

    public void setFromStart(boolean fromStart) {
        this.fromStart = fromStart;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void setWildcardEnabled(boolean wildcardEnabled) {
        this.wildcardEnabled = wildcardEnabled;
    }

    /** Filters the model with the current text and shows the result, expanded when filtered. */
    public void applyFilter() {
        // Cleared first, so empty text leaves the map empty and isShown lets every node through.
        visible.clear();
        String text = textField.getText();
        if (!text.isEmpty()) {
            Pattern pattern = createPattern(text);
            computeVisible((DefaultMutableTreeNode)treeModel.getRoot(), pattern);
        }
        // The tree gets a structure-changed event for the root in both cases and re-reads the
        // whole view.
        displayModel.fireStructureChanged();
        if (!text.isEmpty()) {
            // getRowCount is read again on each pass: expanding row i inserts its children after
            // it, so they are expanded later and the whole filtered tree ends up open.
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
        }
    }

    private Pattern createPattern(String text) {
        // With wildcards, fromStart and the text a*b?, the regex is ^, then a quoted a, then .*,
        // then a quoted b, then a dot. It matches text that starts with a and has a b later,
        // followed by at least one more character. Without fromStart, find() may match anywhere,
        // and there is never an end anchor.
        StringBuilder regex = new StringBuilder(fromStart ? "^" : "");
        for (char c : text.toCharArray()) {
            if (wildcardEnabled && c == '*') {
                regex.append(".*");
            } else if (wildcardEnabled && c == '?') {
                regex.append('.');
            } else {
                // Every other character is quoted, so regex symbols typed in the field match
                // literally.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // UNICODE_CASE makes case-insensitive matching cover non-ASCII letters too.
        return Pattern.compile(regex.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private boolean computeVisible(DefaultMutableTreeNode node, Pattern pattern) {
        // A node matches on its toString text, and only if the node filter also accepts it.
        boolean show = pattern.matcher(String.valueOf(node)).find() && (nodeFilter == null || nodeFilter.accepts(node));
        for (int i = 0; i < node.getChildCount(); i++) {
            // The compound |= always evaluates the call, so every descendant gets an entry. A node
            // shows if it matches or any descendant shows, which keeps the path from the root to
            // each match.
            show |= computeVisible((DefaultMutableTreeNode)node.getChildAt(i), pattern);
        }
        visible.put(node, show);
        return show;
    }

    private boolean isShown(Object node) {
        return visible.isEmpty() || Boolean.TRUE.equals(visible.get(node));
    }

    /**
     * Rebuilt on each call from the model's current children, so indices count shown children
     * only: if of children a, b, c only c shows, getChild(parent, 0) is c.
     */
    private List<Object> shownChildren(Object parent) {
        List<Object> children = new ArrayList<>();
        for (int i = 0; i < treeModel.getChildCount(parent); i++) {
            Object child = treeModel.getChild(parent, i);
            if (isShown(child)) {
                children.add(child);
            }
        }
        return children;
    }

    /** The filtered view of the model; it holds the model's own nodes. */
    private class FilteredModel implements TreeModel {
        private final EventListenerList listeners = new EventListenerList();

        @Override
        public Object getRoot() {
            // The root is returned even when nothing matches.
            return treeModel.getRoot();
        }

        @Override
        public Object getChild(Object parent, int index) {
            return shownChildren(parent).get(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return shownChildren(parent).size();
        }

        @Override
        public boolean isLeaf(Object node) {
            return treeModel.isLeaf(node);
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
            // Edits go to the real model, whose events then come back through modelListener.
            treeModel.valueForPathChanged(path, newValue);
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return shownChildren(parent).indexOf(child);
        }

        @Override
        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(TreeModelListener.class, l);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(TreeModelListener.class, l);
        }

        void fireStructureChanged() {
            // The path holds just the root, so listeners reload the whole tree.
            TreeModelEvent event = new TreeModelEvent(this, new Object[]{getRoot()});
            for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
                listener.treeStructureChanged(event);
            }
        }

        void fire(TreeModelEvent e, BiConsumer<TreeModelListener, TreeModelEvent> forward) {
            // Copies the event with this view as its source, keeping the path, indices and
            // children.
            TreeModelEvent event = new TreeModelEvent(this, e.getTreePath(), e.getChildIndices(), e.getChildren());
            for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
                forward.accept(listener, event);
            }
        }
    }
}
