/*
 * Adds keyboard quick search and node selection to a JTree. A QuickSearchController listens to the
 * tree's keys and calls back into processQuickSearch, refreshQuickSearch and endQuickSearch.
 * highlightedRow is the state they share: the row the last match landed on, or -1 when no search
 * runs.
 */
package com.welneria.internal.gui.quicksearch;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree with quick search over its visible rows (typing selects the next row whose text matches)
 * and helpers to select nodes.
 */
public class ExtendedTree extends JTree implements QuickSearchTarget, QuickSearchable {

    /** Cached renderer state; clearing it makes the tree measure its rows again. */
    public class CellCache {
        public void clear() {
            // treeDidChange makes the tree revalidate and repaint, so row sizes are computed
            // again.
            treeDidChange();
        }
    }

    private final CellCache cellCache = new CellCache();
    private final QuickSearchController quickSearchController = new QuickSearchController(this);
    private int highlightedRow = -1;

    public ExtendedTree() {
        this(null);
    }

    public ExtendedTree(TreeModel model) {
        super(model);
        addKeyListener(quickSearchController.getKeyListener());
    }

    public CellCache getCellCache() {
        return cellCache;
    }

    public Object getSelectedNode() {
        TreePath path = getSelectionPath();
        return path == null ? null : path.getLastPathComponent();
    }

    /** Selects the node and scrolls to it. */
    public void selectNode(TreeNode node) {
        // Nodes of any other type are ignored, because the path is built from the node's own
        // parent chain.
        if (node instanceof DefaultMutableTreeNode treeNode) {
            TreePath path = new TreePath(treeNode.getPath());
            setSelectionPath(path);
            scrollPathToVisible(path);
        }
    }

    @Override
    public void startQuickSearchFromAction() {
        quickSearchController.startQuickSearch(this);
    }

    @Override
    public void refreshQuickSearch() {
        // Uses the lead selection, or -1 with nothing selected, which processQuickSearch treats as
        // row 0.
        highlightedRow = getLeadSelectionRow();
    }

    @Override
    public boolean processQuickSearch(SearchQuery query, QuickSearchAction action) {
        int rows = getRowCount();
        if (rows == 0) {
            return false;
        }
        // Scans each row once, wrapping around. Example with 5 rows and highlightedRow 3: NEXT
        // checks 4, 0, 1, 2, 3. NORMAL checks 3 first, so a longer query keeps the current row
        // while it still matches. PREVIOUS with no highlight checks 4, then 3, and so on.
        int start = Math.max(highlightedRow, 0);
        int step = action == QuickSearchAction.QUICKSEARCH_PREVIOUS ? -1 : 1;
        if (action != QuickSearchAction.QUICKSEARCH_NORMAL) {
            start += step;
        }
        for (int i = 0; i < rows; i++) {
            int row = Math.floorMod(start + i * step, rows);
            if (QuickSearchMatcher.matches(getRowText(row), query)) {
                highlightedRow = row;
                setSelectionRow(row);
                scrollRowToVisible(row);
                return true;
            }
        }
        return false;
    }

    private String getRowText(int row) {
        Object node = getPathForRow(row).getLastPathComponent();
        if (node instanceof DefaultMutableTreeNode treeNode && getCellRenderer() != null) {
            return QuickSearchMatcher.getNodeText(treeNode, getCellRenderer(), this);
        }
        // Fallback for nodes that are not DefaultMutableTreeNode, or when no renderer is set.
        return convertValueToText(node, false, false, getModel().isLeaf(node), row, false);
    }

    @Override
    public void endQuickSearch() {
        highlightedRow = -1;
    }
}
