/*
 * Undoable deletion of comment rows: redo removes them through the editor and undo adds them back,
 * each followed by reselecting the rows.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.install4j.beans.propertypanel.PropertyRow;

import java.util.List;

public class RowDeleteChange extends RowsChange {
    public RowDeleteChange(List<PropertyRow> rows, DataTablePanel<PropertyRow> table, ViewItemAction viewAction, String name, UndoConfigHandler undoConfig) {
        super(rows, table, viewAction, name, undoConfig);
    }

    @Override
    protected void undoChange() {
        addRows();
    }

    @Override
    protected void redoChange() {
        removeRows();
    }
}
