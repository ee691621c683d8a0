/*
 * Base for table edits that act on a list of rows. It stores the rows and offers them either as
 * stored or as resolved through the table's refreshRow. It also sets the modified flag passed on
 * to TableChange, taken from the handler unless a caller gives one.
 */
package com.melmedor.undo.table;

import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import java.util.List;
import java.util.stream.Collectors;

public abstract class RowListChange<E extends EnumColumnRow> extends TableChange<E> {

    private List<E> rows;

    public RowListChange(final List<E> rows,
            final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h) {

        // Without an explicit value, the flag passed up is whatever h.isModifiedSaved() returns
        // when the change is built.
        this(rows, table, itemToActivate, presentationName, h, h.isModifiedSaved());
    }

    public RowListChange(final List<E> rows,
            final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h,
            final boolean modified) {

        super(table, itemToActivate, presentationName, h, modified);

        this.rows = rows;
    }

    /**
     * Builds a new list in the stored order, with each row replaced by what refreshRow returns.
     * The stored list itself is left unchanged.
     */
    protected List<E> getRefreshedRows() {
        DataTablePanel<E> table = getTablePanel();
        return rows.stream().map(table::refreshRow).collect(Collectors.toList());
    }

    protected List<E> getRows() {
        return rows;
    }

    /**
     * Replaces the stored list outright, so later undo and redo steps act on the new rows.
     */
    public void setRows(final List<E> rows) {
        this.rows = rows;
    }

    /**
     * Selects the rows as they resolve now, through the panel's selectRows.
     */
    protected void reselectRows() {
        getTablePanel().selectRows(getRefreshedRows());
    }
}
