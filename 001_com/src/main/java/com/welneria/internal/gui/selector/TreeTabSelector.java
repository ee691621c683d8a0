/*
 * Shows the views as a tree with a hidden root, one node per view holding the view as its user
 * object. viewsChanged rebuilds every node from getViews, expands all rows and restores the
 * selection. Clicking a node selects its view through selectView, which calls back into
 * showSelected; the updating flag breaks that loop. The scroll pane's height is kept at the tree's
 * full height.
 */
package com.welneria.internal.gui.selector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tab selector that lists the views and their child views in a tree of the given width.
 */
public class TreeTabSelector extends TabSelector {
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final DefaultTreeModel model = new DefaultTreeModel(root);
    private final JTree tree = new JTree(model);
    private final JScrollPane scrollPane = new JScrollPane(tree);
    /**
     * True while showSelected sets the tree selection, so the selection listener does not call
     * selectView again.
     */
    private boolean updating;

    public TreeTabSelector(int width) {
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                Object view = ((DefaultMutableTreeNode)value).getUserObject();
                // The label shows the view's title, the icon depends on whether the node is
                // selected, and highlighted views are drawn bold.
                super.getTreeCellRendererComponent(tree, view instanceof TabView tab ? tab.getTitle() : value, sel, expanded, leaf, row, hasFocus);
                if (view instanceof TabView tab) {
                    setIcon(tab.getIcon(sel));
                    setFont(getFont().deriveFont(tab.isHighlighted() ? java.awt.Font.BOLD : java.awt.Font.PLAIN));
                }
                return this;
            }
        });
        tree.addTreeSelectionListener(e -> {
            // Ignored while updating, and for nodes without a TabView such as the root.
            if (!updating && e.getNewLeadSelectionPath() != null
                    && ((DefaultMutableTreeNode)e.getNewLeadSelectionPath().getLastPathComponent()).getUserObject() instanceof TabView view) {
                selectView(view);
            }
        });
        // Only the width counts here; viewsChanged sets the height.
        scrollPane.setPreferredSize(new Dimension(width, 0));
        add(scrollPane, BorderLayout.CENTER);
    }

    @Override
    public JComponent getSelectorComponent() {
        return tree;
    }

    @Override
    protected void viewsChanged() {
        TreePath selectedPath = tree.getSelectionPath();
        // The user object is kept rather than the path, since the nodes are rebuilt and the old
        // path does not fit the new tree.
        Object selected = selectedPath == null ? null : ((DefaultMutableTreeNode)selectedPath.getLastPathComponent()).getUserObject();
        root.removeAllChildren();
        for (TabView view : getViews()) {
            root.add(createNode(view));
        }
        model.nodeStructureChanged(root);
        // The row count grows as rows expand, so nested views are opened too.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        // The view is found again by identity among the new nodes; a view that was removed is
        // simply not found.
        if (selected instanceof TabView view) {
            showSelected(view);
        }
        // Every view shows, e.g. the Installer Variables tab below an application's properties.
        scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, tree.getPreferredSize().height + scrollPane.getInsets().top + scrollPane.getInsets().bottom));
    }

    private DefaultMutableTreeNode createNode(TabView view) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(view);
        if (view.getChildren() != null) {
            for (TabView child : view.getChildren()) {
                node.add(createNode(child));
            }
        }
        return node;
    }

    @Override
    protected void showSelected(TabView view) {
        // Pre-order search by identity of the user object; an unknown view leaves the tree
        // selection unchanged.
        java.util.Enumeration<?> nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
            if (node.getUserObject() == view) {
                updating = true;
                try {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                } finally {
                    updating = false;
                }
                return;
            }
        }
    }
}
