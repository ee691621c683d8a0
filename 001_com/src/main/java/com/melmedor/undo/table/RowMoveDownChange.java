/*
 * Undoable move of table rows one step down. Redo moves the stored rows down, and undo moves the
 * same rows back up. Rows are tracked as objects rather than positions, so no offset is needed.
 */
package com.melmedor.undo.table;

import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import java.util.List;

/**
 * Both directions act on the same stored rows through RowMoveChange.
 */
public class RowMoveDownChange<E extends EnumColumnRow> extends RowMoveChange<E> {

    public RowMoveDownChange(final List<E> rows,
            final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h) {

        super(rows, table, itemToActivate, presentationName, h);
    }

    @Override
    protected void undoChange() {
        moveRowsUp();
    }

    @Override
    protected void redoChange() {
        moveRowsDown();
    }
}
