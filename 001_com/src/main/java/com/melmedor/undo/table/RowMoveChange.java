/*
 * Base for table edits that move a list of rows one step up or down through the table model.
 * Subclasses pick the direction for undo and redo. Each moved row is selected, and the first row
 * processed passes true to setSelectedElement.
 */
package com.melmedor.undo.table;

import com.welneria.internal.gui.columns.ColumnTableModel;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import java.util.List;

public abstract class RowMoveChange<E extends EnumColumnRow> extends RowListChange<E> {

    public RowMoveChange(final List<E> rows,
            final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h) {

        super(rows, table, itemToActivate, presentationName, h);
    }

    protected void moveRowsUp() {
        DataTablePanel<E> table = getTablePanel();
        ColumnTableModel tm = table.getTableModel();
        // Resolved once into a new list; each entry is then passed through refreshRow again right
        // before it is moved.
        List<E> rows = getRefreshedRows();

        int rowsCount = rows.size();

        // Goes through the rows in list order. With rows in top-to-bottom order, the upper row
        // moves first. For rows at 3 and 4, row 3 goes to 2, then row 4 goes to 3.
        for (int i = 0; i < rowsCount; i++) {
            E r = table.refreshRow(rows.get(i));

            tm.moveUpRow(r);
            table.setSelectedElement(r, i == 0);
        }
    }

    protected void moveRowsDown() {
        DataTablePanel<E> table = getTablePanel();
        ColumnTableModel tm = table.getTableModel();
        List<E> rows = getRefreshedRows();

        int rowsCount = rows.size();

        // Goes through the rows from the end, mirroring moveRowsUp. For rows at 3 and 4, row 4
        // goes to 5 first, then row 3 goes to 4. The last row in the list is the one that passes
        // true.
        for (int i = rowsCount - 1; i >= 0; i--) {
            E r = table.refreshRow(rows.get(i));

            tm.moveDownRow(r);
            table.setSelectedElement(r, i == rowsCount - 1);
        }
    }
}
