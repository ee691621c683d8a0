/*
 * Shared group and ungroup steps for action-row undo changes. The group row and the rows it
 * contains are swapped back and forth, so each step leaves the state that the opposite step needs.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.install4j.config.beans.ActionItem;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.PropertyRow;

import java.util.List;

public abstract class ActionRowChange extends EditorRowChange {
    /**
     * Current group row. It is replaced after every regroup because grouping produces a new row.
     */
    private PropertyRow row;
    private ActionItem action;

    public ActionRowChange(List<PropertyRow> rows, PropertyRow groupRow, DataTablePanel<PropertyRow> table, ViewItemAction viewAction, String name, UndoConfigHandler undoConfig) {
        super(rows, table, viewAction, name, undoConfig);
        this.row = groupRow;
        // The group row's property must be an ActionItem, otherwise the cast fails at
        // construction.
        this.action = (ActionItem) groupRow.getProperty();
    }

    protected void applyGroup() {
        final BeanTreeTableSelector editor = getEditor();
        editor.selectRows(getRefreshedRows());
        editor.groupSelected(action);
        // Relies on groupSelected leaving the new group row selected, so the next ungroup can find
        // it.
        row = (PropertyRow) editor.getSelectedElement();
    }

    protected void applyUngroup() {
        final BeanTreeTableSelector editor = getEditor();
        editor.selectRow((PropertyRow) editor.refreshRow(row), true);
        editor.ungroup();
        // The rows left selected after ungrouping become the row list that the next regroup will
        // select.
        setRows((List<PropertyRow>) editor.getSelectedElements());
    }
}
