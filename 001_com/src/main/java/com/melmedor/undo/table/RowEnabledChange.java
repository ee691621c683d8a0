/*
 * Undoable switch of the enabled flag on a list of table rows. Redo applies the recorded flag and
 * undo its opposite. Each time, the rows are resolved to the table's current rows and converted
 * into row positions for the panel's changeEnabled.
 */
package com.melmedor.undo.table;

import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import java.util.List;

public class RowEnabledChange<E extends EnumColumnRow> extends RowListChange<E> {

    private boolean enabled;

    public RowEnabledChange(final List<E> rows,
            final boolean enabled,
            final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h) {

        super(rows, table, itemToActivate, presentationName, h);

        this.enabled = enabled;
    }

    @Override
    protected void undoChange() {
        // As with the list version, negating the flag restores the old state only when every row
        // held that opposite value before.
        applyRowsEnabled(!enabled);
    }

    @Override
    protected void redoChange() {
        applyRowsEnabled(enabled);
    }

    private void applyRowsEnabled(final boolean enabled) {
        DataTablePanel<E> table = getTablePanel();
        List<E> rowsRef = getRefreshedRows();

        // One position per stored row, in the same order. For three rows found at 7, 2 and 5, the
        // array is {7, 2, 5}.
        int[] indices = new int[rowsRef.size()];
        for (int i = 0; i < indices.length; i++)
            indices[i] = table.getRowIndex(table.refreshRow(rowsRef.get(i)));
        table.changeEnabled(indices, enabled);
    }
}
