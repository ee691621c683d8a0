/*
 * Undoable addition of several rows under one parent row of a tree table. Undo selects the added
 * rows and removes them through the panel. Redo appends the stored rows under the parent again, in
 * order, and selects them. The parent is the table root or a row that is resolved through the
 * table again.
 */
package com.melmedor.undo.table;

import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;

import java.util.List;

public class RowsAddChange<E extends EnumColumnRow> extends RowListChange<E> {

    /**
     * Either the table's RootExpandableRow or a regular row. resolveParentRow treats the two
     * differently.
     */
    private ExpandableRow parentRow;

    public RowsAddChange(final List<E> rows,
            final ExpandableRow parent,
            final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h,
            final boolean modified) {

        super(rows, table, itemToActivate, presentationName, h, modified);

        parentRow = parent;
    }

    @Override
    protected void undoChange() {
        DataTablePanel<E> table = getTablePanel();

        // Undo replaces the current selection with the added rows. removeSelectedRows then acts on
        // that selection, so these two calls must stay in this order.
        table.selectRows(getRefreshedRows());
        table.removeSelectedRows();
    }

    @Override
    protected void redoChange() {
        ExpandableRow parent = resolveParentRow();
        DataTablePanel<E> table = getTablePanel();

        // Uses the stored rows as they are, not refreshed copies, since they are being put back
        // into the table.
        List<E> rows = getRows();
        for (int j = 0; j < rows.size(); j++) {
            E row = rows.get(j);

            // Each row is appended at the end of the parent's children, so the rows keep their
            // list order. Only the first row passes true to setSelectedElement.
            table.getTableModel().addRow(parent, row);
            table.setSelectedElement(row, j == 0);
        }
    }

    // the root row is used as is, any other parent is looked up again in the table
    private ExpandableRow resolveParentRow() {
        if (parentRow instanceof RootExpandableRow)
            return parentRow;
        else
            return getTablePanel().refreshRow((E) parentRow);
    }
}
