/*
 * Builds a vertical tool bar whose two buttons expand or collapse every row of a given tree. Both
 * actions walk the tree's visible rows.
 */
package com.welneria.internal.gui;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.JTree;

/**
 * Expand all / collapse all for a tree.
 */
public class TreeActions {
    /** A vertical tool bar with the expand all and collapse all buttons. */
    public static JToolBar createToolBar(JTree tree) {
        JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
        BorderUtils.configureToolBar(toolBar);
        JButton expand = new JButton(Icons.loadSvgIcon("expand_all.svg"));
        expand.setToolTipText("Expand all");
        expand.addActionListener(e -> expandAll(tree));
        JButton collapse = new JButton(Icons.loadSvgIcon("collapse_all.svg"));
        collapse.setToolTipText("Collapse all");
        collapse.addActionListener(e -> collapseAll(tree));
        toolBar.add(expand);
        toolBar.add(collapse);
        return toolBar;
    }

    public static void expandAll(JTree tree) {
        // The row count is read again on each pass, so children that appear as rows expand are
        // reached and expanded too.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    public static void collapseAll(JTree tree) {
        // Collapses bottom-up: collapsing a row removes only rows below it, which were already
        // visited, so no row index shifts before it is reached.
        for (int i = tree.getRowCount() - 1; i >= 0; i--) {
            tree.collapseRow(i);
        }
    }
}
