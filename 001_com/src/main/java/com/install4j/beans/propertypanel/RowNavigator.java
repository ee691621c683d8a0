/*
 * Finds the next or previous PropertyRow accepted by a matcher in a tree table. The search starts
 * from the selection, or from an edge row of the root when nothing is selected. It then walks
 * adjacent rows in the chosen direction, and if nothing matches it makes one more pass from an
 * edge row of the start row's top-level parent. The matcher sees only PropertyRow instances, and
 * the row a walk starts from is never tested itself.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.quicksearch.SearchableTreeTable;
import com.welneria.internal.gui.v.RowPath;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;

public class RowNavigator {
    public interface RowMatcher {
        boolean matches(PropertyRow row);
    }

    public static PropertyRow findMatchingRow(BeanTreeTableSelector treeTable, SearchableTreeTable.Direction direction, RowMatcher rowMatcher) {
        int[] selectedRows = treeTable.getSelectedIndices();
        Row rowFrom;
        if (selectedRows.length > 0) {
            // For example, with rows 3 and 7 selected, NEXT starts from row 7 and PREVIOUS from
            // row 3.
            rowFrom = switch (direction) {
                case NEXT -> (PropertyRow)treeTable.getRowAt(selectedRows[selectedRows.length - 1]);
                case PREVIOUS -> (PropertyRow)treeTable.getRowAt(selectedRows[0]);
            };
        } else {
            // With no selection, NEXT starts at the root's first child and PREVIOUS at its deepest
            // last descendant.
            rowFrom = findEdgeChild((ExpandableRow)treeTable.getTableModel().getRoot(), direction);
        }

        return findFromRow(rowFrom, direction, rowMatcher);
    }

    private static PropertyRow findFromRow(Row rowFrom, SearchableTreeTable.Direction direction, RowMatcher rowMatcher) {
        return searchRow(rowFrom, direction, rowMatcher, true);
    }

    /**
     * Each step first moves to the adjacent row and only then tests it, so start is never matched.
     * The loop ends when getAdjacentRow returns null. The fallback pass is made with
     * searchInNeighborTree false, so the search wraps at most once.
     */
    private static PropertyRow searchRow(Row start, SearchableTreeTable.Direction direction, RowMatcher rowMatcher, boolean searchInNeighborTree) {
        Row row = start;
        while (row != null) {
            row = SearchableTreeTable.getAdjacentRow(row, direction);
            if (row instanceof PropertyRow propertyRow && rowMatcher.matches(propertyRow)) {
                return propertyRow;
            }
        }

        if (searchInNeighborTree) {
            Row parentNeighbor = findParentNeighbor(start, direction);
            if (parentNeighbor != null) {
                return searchRow(parentNeighbor, direction, rowMatcher, false);
            }
        }

        return null;
    }

    /**
     * Takes the parent of the first row in the start row's RowPath and returns its edge child for
     * the direction, as the starting point of the fallback pass.
     */
    private static Row findParentNeighbor(Row row, SearchableTreeTable.Direction direction) {
        RowPath rowPath = RowPath.of((ExpandableRow) row);
        ExpandableRow oldParent = (ExpandableRow) rowPath.getRows()[0].getParent();
        return findEdgeChild(oldParent, direction);
    }

    /**
     * Returns null for a row without children. NEXT takes the first child, while PREVIOUS follows
     * the last child repeatedly down to a leaf. Example: a root with children A and B, where B
     * holds B1 and B2, gives A for NEXT and B2 for PREVIOUS.
     */
    private static Row findEdgeChild(ExpandableRow row, SearchableTreeTable.Direction direction) {
        if (row.getChildrenCount() == 0) {
            return null;
        }
        return switch (direction) {
            case NEXT -> (Row)row.getChildAt(0);
            case PREVIOUS -> {
                ExpandableRow edgeRow = row;
                while (edgeRow != null && edgeRow.getChildrenCount() > 0) {
                    edgeRow = (ExpandableRow) SearchableTreeTable.getLastChild(edgeRow);
                }
                yield edgeRow;
            }
        };
    }
}
