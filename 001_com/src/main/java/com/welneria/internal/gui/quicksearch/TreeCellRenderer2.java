/*
 * Renders tree cells through a styled label and runs subclass hooks just before and just after the
 * base renderer fills the label. When quick search data is set, the row whose path equals the
 * matched path gets the part of its text that QuickSearchMatcher finds painted with the quick
 * search background colour.
 */
package com.welneria.internal.gui.quicksearch;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.tree.StyledTreeCellRenderer;
import com.welneria.internal.gui.IconColor;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * A styled tree cell renderer with hooks that run before and after the label is filled. The row
 * of a quick search match shows the matched part highlighted.
 */
public class TreeCellRenderer2 extends StyledTreeCellRenderer {
    private SearchQuery quickSearchQuery;
    /**
     * Compared with tree.getPathForRow, so it must be a path of the tree being painted.
     */
    private TreePath matchedPath;

    public void clearQuickSearchData() {
        setQuickSearchData(null, null);
    }

    /** A null query clears the highlight. */
    public void setQuickSearchData(SearchQuery query, TreePath matchedPath) {
        this.quickSearchQuery = query;
        this.matchedPath = matchedPath;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        beforeGetComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        afterGetComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Runs after the after-hook, so the highlight uses the final text; a null query, path,
        // tree or text skips highlighting.
        if (quickSearchQuery != null && matchedPath != null && tree != null && matchedPath.equals(tree.getPathForRow(row)) && getText() != null) {
            QuickSearchMatcher.Range range = QuickSearchMatcher.search(getText(), quickSearchQuery, null);
            if (range.isMatched()) {
                // The range spans the match from its start for its length; the null font colour
                // keeps the text colour and only adds the background.
                addStyleRange(new StyleRange(range.getStart(), range.getLength(), Font.PLAIN, null, IconColor.QUICK_SEARCH_BACKGROUND, 0));
            }
        }
        return this;
    }

    protected void beforeGetComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    }

    protected void afterGetComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    }
}
