/*
 * Base for undoable edits on a DataTablePanel. It passes the panel to UndoableComponentEdit as the
 * edited component, with a modified flag taken from the handler unless one is given. It also finds
 * the row that a removed row's selection should fall back to.
 */
package com.melmedor.undo.table;

import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;

import org.jetbrains.annotations.Nullable;

public abstract class TableChange<E extends EnumColumnRow> extends UndoableComponentEdit {

    private DataTablePanel<E> table;

    public TableChange(final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h) {

        // Without an explicit value, the modified flag comes from h.isModifiedSaved() when the
        // change is built.
        this(table, itemToActivate, presentationName, h, h.isModifiedSaved());
    }

    public TableChange(final DataTablePanel<E> table,
            final ViewItemAction itemToActivate,
            final String presentationName,
            final UndoConfigHandler h,
            final boolean modified) {

        // The table panel doubles as the editor component handed to the base class.
        super(presentationName, itemToActivate, table, h, modified);

        this.table = table;
    }

    protected DataTablePanel<E> getTablePanel() {
        return table;
    }

    // the previous sibling, or the parent for a first child below the top level
    @Nullable
    protected EnumColumnRow findPreviousRow(final E row) {
        EnumColumnRow previousOnLevel = (EnumColumnRow) row.getPreviousSibling();
        // The parent is returned only when there is no previous sibling and the level is above 1.
        // A first child at level 2 gives its parent, and a first row at level 1 gives null.
        if (previousOnLevel == null && row.getLevel() > 1) {
            return (EnumColumnRow) row.getParent();
        }
        return previousOnLevel;
    }
}
