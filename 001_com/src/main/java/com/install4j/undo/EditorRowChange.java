/*
 * Base class for row undo changes in the bean tree table editor. It narrows the table held by
 * RowListChange to BeanTreeTableSelector so that subclasses can call its grouping, comment and
 * selection methods.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.melmedor.undo.table.RowListChange;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.PropertyRow;

import java.util.List;

/**
 * The table passed in must be a BeanTreeTableSelector. Otherwise getEditor, and getTablePanel with it,
 * throws ClassCastException.
 */
public abstract class EditorRowChange extends RowListChange<PropertyRow> {
    public EditorRowChange(List<PropertyRow> rows, DataTablePanel<PropertyRow> table, ViewItemAction viewAction, String name, UndoConfigHandler undoConfig) {
        super(rows, table, viewAction, name, undoConfig);
    }

    protected BeanTreeTableSelector getEditor() {
        // This must call super.getTablePanel: calling getTablePanel here would enter the override
        // below and recurse without end.
        return (BeanTreeTableSelector) super.getTablePanel();
    }

    @Override
    protected DataTablePanel getTablePanel() {
        return getEditor();
    }
}
