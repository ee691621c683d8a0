/*
 * Undoable insertion of comment rows: redo adds them through the editor and undo removes them
 * again, each followed by reselecting the rows.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.install4j.beans.propertypanel.PropertyRow;

import java.util.List;

public class RowInsertChange extends RowsChange {
    public RowInsertChange(List<PropertyRow> rows, DataTablePanel<PropertyRow> table, ViewItemAction viewAction, String name, UndoConfigHandler undoConfig) {
        super(rows, table, viewAction, name, undoConfig);
    }

    @Override
    protected void undoChange() {
        removeRows();
    }

    @Override
    protected void redoChange() {
        addRows();
    }
}
