/*
 * Undoable grouping of action rows: redo regroups the stored rows under the action, and undo
 * dissolves the group again. Both use ActionRowChange's shared group-row state.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.install4j.beans.propertypanel.PropertyRow;

import java.util.List;

public class ActionGroupChange extends ActionRowChange {
    public ActionGroupChange(List<PropertyRow> rows, PropertyRow groupRow, DataTablePanel<PropertyRow> table, ViewItemAction viewAction, String name, UndoConfigHandler undoConfig) {
        super(rows, groupRow, table, viewAction, name, undoConfig);
    }

    @Override
    protected void undoChange() {
        applyUngroup();
    }

    @Override
    protected void redoChange() {
        applyGroup();
    }
}
