/*
 * Undoable insertion of one row into a tree table. The row, its parent, and its position among the
 * parent's children are recorded. Undo removes the row and selects the row found before it, and
 * redo adds it back under the same parent at the same position and selects it.
 */
package com.melmedor.undo.table;

import com.welneria.internal.gui.columns.ColumnTableModel;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.jidesoft.grid.ExpandableRow;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RowInsertChange<E extends EnumColumnRow> extends TableChange<E> {

    private E row;

    private final int index;
    private final ExpandableRow parent;

    public RowInsertChange(final E row,
            final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h) {

        super(table, itemToActivate, presentationName, h);

        // Read while the row is already attached, so the row must be in the tree under its parent
        // when this change is built.
        this.index = row.getParent().getChildIndex(row);
        this.row = row;
        // The parent is kept as an ExpandableRow so redo can hand it to addRow even after the row
        // is detached.
        this.parent = (ExpandableRow) row.getParent();
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        ColumnTableModel tm = getTablePanel().getTableModel();

        // The previous row is found before removal, while the row still has its siblings and
        // parent.
        EnumColumnRow prev = findPreviousRow(row);

        tm.removeRow(row);
        getTablePanel().getTable().setSelectedRow(prev);
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        ColumnTableModel tm = getTablePanel().getTableModel();

        // When the stored position equals the parent's child count, the row is appended. For a
        // parent left with 3 children, index 3 appends, and index 1 inserts between the first and
        // second child.
        if (index == parent.getChildrenCount())
            tm.addRow(parent, row);
        else
            tm.addRow(parent, index, row);
        getTablePanel().getTable().setSelectedRow(row);
    }
}
