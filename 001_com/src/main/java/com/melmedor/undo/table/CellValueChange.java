/*
 * Undoable edit of one cell in a DataTablePanel. The row, the column spec, and both cell values
 * are stored. Undo writes the old value and redo the new one. Each write is resolved against the
 * table's current row and column positions, announced to the table model, and the row is selected.
 */
package com.melmedor.undo.table;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CellValueChange<E extends EnumColumnRow> extends TableChange<E> {

    /**
     * Stored as given. setCellValue passes it through refreshRow and works only on the row that
     * call returns.
     */
    private E row;
    /**
     * Kept as a spec rather than an index, so the column position is looked up in the table on
     * every write.
     */
    private ColumnSpec column;
    private String undoValue;
    private String redoValue;

    public CellValueChange(final E row,
            final ColumnSpec column,
            final String undoValue,
            final String redoValue,
            final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h) {

        super(table, itemToActivate, presentationName, h);

        this.row = row;
        this.column = column;
        this.undoValue = undoValue;
        this.redoValue = redoValue;
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        setCellValue(undoValue);
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        setCellValue(redoValue);
    }

    /**
     * Writes the value, fires a cell update at the row and column positions the table reports now,
     * then selects the row. Because positions are looked up each time, rows or columns that moved
     * since the edit still get the right cell.
     */
    private void setCellValue(final String value) {
        DataTablePanel<E> table = getTablePanel();

        E currentRow = table.refreshRow(row);
        currentRow.setValueAt(value, table.getColumnIndex(column));
        table.getTableModel().fireTableCellUpdated(table.getRowIndex(currentRow), table.getColumnIndex(column));
        table.setSelectedElement(currentRow);
    }
}
