/*
 * Undoable removal of table rows. Each entry holds a removed row together with its parent and its
 * position among that parent's children. Redo removes the rows in entry order and selects the row
 * before each one, and undo adds them back in reverse order at their recorded spots.
 */
package com.melmedor.undo.table;

import com.welneria.internal.gui.columns.ColumnTableModel;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import java.util.List;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RowRemoveChange<E extends EnumColumnRow> extends TableChange<E> {

    /**
     * Each entry's parent and index must describe where its row sat at the moment it was removed;
     * undo relies on this.
     */
    private List<DataTablePanel.RemovedRow<E>> entries;

    public RowRemoveChange(final List<DataTablePanel.RemovedRow<E>> entries,
            final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h) {

        super(table, itemToActivate, presentationName, h);

        this.entries = entries;
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        DataTablePanel<E> table = getTablePanel();
        ColumnTableModel tm = table.getTableModel();

        // Reinserts from the last entry back to the first, the reverse of removal. Each row then
        // returns to a tree shaped as it was when that row was removed. For entries at 2 then 4
        // under one parent, the row at 4 comes back first, then the row at 2.
        for (int i = entries.size() - 1; i >= 0; i--) {
            DataTablePanel.RemovedRow<E> e = entries.get(i);
            E row = e.getRow();

            tm.addRow(e.getParent(), e.getIndex(), row);
            // Only the first row reinserted, the last entry, passes true to setSelectedElement.
            table.setSelectedElement(row, i == entries.size() - 1);
        }
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        DataTablePanel<E> table = getTablePanel();
        ColumnTableModel tm = table.getTableModel();

        for (DataTablePanel.RemovedRow<E> e : entries) {
            // Found before the row is removed, while its sibling and parent links are still in
            // place. The result can be null for a first row at the top level.
            E prev = table.castRow(findPreviousRow(e.getRow()));

            tm.removeRow(e.getRow());
            table.setSelectedElement(prev);
        }
    }
}
