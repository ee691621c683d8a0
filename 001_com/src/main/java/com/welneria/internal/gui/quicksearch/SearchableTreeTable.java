/*
 * Adds type-to-find to a tree table. A QuickSearchController is built over this table, and its key
 * listener is installed only when quick search is enabled. processQuickSearch walks the rows in a
 * cycle from highlightedRow and selects the first row whose text matches. That text is column 0's
 * value, or what the renderers from getQuickSearchCellRendererInfos draw. highlightedRow is the
 * shared state: refreshQuickSearch sets it to the selection, each match moves it, and
 * endQuickSearch resets it. Static helpers step through a row hierarchy in fully expanded display
 * order.
 */
package com.welneria.internal.gui.quicksearch;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;

import java.awt.Component;
import java.util.List;

/**
 * A tree table with quick search: typed text selects the next row whose text, as drawn by the
 * quick search renderers, matches. Also walks rows in display order.
 */
public class SearchableTreeTable extends TreeTable implements QuickSearchTarget, QuickSearchable {

    public enum Direction {
        NEXT, PREVIOUS
    }

    /** Which renderer draws the searched text of which column. */
    public static class CellRendererInfo {
        private final QuickSearchRenderer renderer;
        private final int column;

        public CellRendererInfo(QuickSearchRenderer renderer, int column) {
            this.renderer = renderer;
            this.column = column;
        }

        public QuickSearchRenderer getRenderer() {
            return renderer;
        }

        public int getColumn() {
            return column;
        }
    }

    private final QuickSearchController quickSearchController;
    /**
     * -1 means no row; processQuickSearch then starts counting from row 0.
     */
    private int highlightedRow = -1;

    public SearchableTreeTable(boolean quickSearchEnabled) {
        quickSearchController = new QuickSearchController(this);
        if (quickSearchEnabled) {
            addKeyListener(quickSearchController.getKeyListener());
        }
    }

    /**
     * Subclasses override this to search rendered text; the empty default makes rowMatches compare
     * String.valueOf of column 0's value instead.
     */
    protected CellRendererInfo[] getQuickSearchCellRendererInfos() {
        return new CellRendererInfo[0];
    }

    @Override
    public void startQuickSearchFromAction() {
        quickSearchController.startQuickSearch(this);
    }

    @Override
    public void refreshQuickSearch() {
        highlightedRow = getSelectedRow();
    }

    @Override
    public boolean processQuickSearch(SearchQuery query, QuickSearchAction action) {
        int rows = getRowCount();
        int step = action == QuickSearchAction.QUICKSEARCH_PREVIOUS ? -1 : 1;
        // NORMAL starts at the highlighted row itself, so a longer query keeps the current row
        // while it still matches; PREVIOUS and any other action start one row away. Example with 5
        // rows and highlightedRow 3: NORMAL checks 3,4,0,1,2, while PREVIOUS starts at 2 and
        // checks 2,1,0,4,3.
        int start = Math.max(highlightedRow, 0) + (action == QuickSearchAction.QUICKSEARCH_NORMAL ? 0 : step);
        // At most rows tries, so each row is checked once; an empty table returns false without
        // ever calling floorMod.
        for (int i = 0; i < rows; i++) {
            // floorMod wraps the negative positions of a backward walk, so -1 becomes rows - 1.
            int row = Math.floorMod(start + i * step, rows);
            if (rowMatches(row, query)) {
                highlightedRow = row;
                // Selects the matching row anchored at column 0, replacing the previous selection
                // since toggle and extend are both false.
                changeSelection(row, 0, false, false);
                return true;
            }
        }
        return false;
    }

    private boolean rowMatches(int row, SearchQuery query) {
        CellRendererInfo[] infos = getQuickSearchCellRendererInfos();
        if (infos.length == 0) {
            return QuickSearchMatcher.matches(String.valueOf(getValueAt(row, 0)), query);
        }
        for (CellRendererInfo info : infos) {
            // The renderer is configured for the cell's value and its text is read back with
            // getText, so the comparison uses what the renderer would draw; any listed column that
            // matches is enough.
            Component c = info.getRenderer().getListCellRendererComponent(null, getValueAt(row, info.getColumn()), row, false, false);
            if (c != null && QuickSearchMatcher.matches(info.getRenderer().getText(), query)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void endQuickSearch() {
        highlightedRow = -1;
    }

    /** The last child of the row, or null if it has none. */
    public static Row getLastChild(ExpandableRow row) {
        int count = row.getChildrenCount();
        return count == 0 ? null : (Row)row.getChildAt(count - 1);
    }

    /**
     * The row before or after the given one in display order of a fully expanded tree, or null
     * at the end.
     */
    public static Row getAdjacentRow(Row row, Direction direction) {
        if (direction == Direction.NEXT) {
            // NEXT: a row with children steps into its first child, because the tree is treated as
            // fully expanded.
            if (row instanceof ExpandableRow expandable && expandable.getChildrenCount() > 0) {
                return (Row)expandable.getChildAt(0);
            }
            // Otherwise climb: the first row on the way up that has a next sibling gives that
            // sibling. Climbing stops below the parentless top row, so that row is never returned
            // and null means the end.
            Row current = row;
            while (current != null) {
                Row sibling = sibling(current, 1);
                if (sibling != null) {
                    return sibling;
                }
                Expandable parent = current.getParent();
                current = parent instanceof Row parentRow && parentRow.getParent() != null ? parentRow : null;
            }
            return null;
        }
        // PREVIOUS gives the previous sibling's deepest last descendant. For siblings A(A1, A2(x))
        // and B, the row before B is x. With no previous sibling the result is the parent, unless
        // the parent is the parentless top row.
        Row sibling = sibling(row, -1);
        if (sibling == null) {
            Expandable parent = row.getParent();
            return parent instanceof Row parentRow && parentRow.getParent() != null ? parentRow : null;
        }
        Row last = sibling;
        while (last instanceof ExpandableRow expandable && expandable.getChildrenCount() > 0) {
            last = getLastChild(expandable);
        }
        return last;
    }

    private static Row sibling(Row row, int delta) {
        Expandable parent = row.getParent();
        if (parent == null) {
            return null;
        }
        List<?> children = parent.getChildren();
        // indexOf gives -1 for a row not in the list; the bounds check turns an index past either
        // end into null.
        int index = children.indexOf(row) + delta;
        return index >= 0 && index < children.size() ? (Row)children.get(index) : null;
    }

    /** Scrolls so that the row is visible; a negative row does nothing. */
    public void scrollRowToVisible(int row) {
        if (row >= 0) {
            // includeSpacing true takes the cell rectangle together with its intercell spacing.
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }
}
