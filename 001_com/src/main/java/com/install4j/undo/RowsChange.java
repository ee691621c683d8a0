/*
 * Shared steps for comment-row insert and delete changes. Both steps apply to the refreshed rows
 * and then reselect them.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.install4j.beans.propertypanel.PropertyRow;

import java.util.List;

public abstract class RowsChange extends EditorRowChange {
    public RowsChange(List<PropertyRow> rows, DataTablePanel<PropertyRow> table, ViewItemAction viewAction, String name, UndoConfigHandler undoConfig) {
        super(rows, table, viewAction, name, undoConfig);
    }

    protected void removeRows() {
        // The rows are refreshed first, so the editor acts on the table's current row instances.
        getEditor().removeComments(getRefreshedRows());
        // The rows are reselected after each step so the selection matches the rows that were
        // acted on.
        reselectRows();
    }

    protected void addRows() {
        getEditor().addComments(getRefreshedRows());
        reselectRows();
    }
}
