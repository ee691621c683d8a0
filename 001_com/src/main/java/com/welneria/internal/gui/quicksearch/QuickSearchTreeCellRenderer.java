package com.welneria.internal.gui.quicksearch;

/**
 * Tree cell renderer for trees with quick search; the match of the search shows highlighted.
 */
public class QuickSearchTreeCellRenderer extends TreeCellRenderer2 {
}
