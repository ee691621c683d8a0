/*
 * Undoable ungrouping of an action group: redo dissolves the group and undo rebuilds it from the
 * rows freed by the last ungroup, using ActionRowChange.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.install4j.beans.propertypanel.PropertyRow;

import java.util.List;

public class ActionUngroupChange extends ActionRowChange {
    public ActionUngroupChange(List<PropertyRow> rows, PropertyRow groupRow, DataTablePanel<PropertyRow> table, ViewItemAction viewAction, String name, UndoConfigHandler undoConfig) {
        super(rows, groupRow, table, viewAction, name, undoConfig);
    }

    @Override
    protected void undoChange() {
        applyGroup();
    }

    @Override
    protected void redoChange() {
        applyUngroup();
    }
}
