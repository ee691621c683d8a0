/*
 * Undoable rename of a bean shown in a table row. Undo and redo each set both the id and the
 * display name on the row's bean, then repaint that row. The old and new pairs are fixed when the
 * change is created.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.melmedor.undo.table.TableChange;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.install4j.config.beans.BeanConfig;
import com.install4j.beans.propertypanel.PropertyRow;

public class BeanRenameChange extends TableChange<PropertyRow> {
    private final String oldId;
    private final String newId;
    private final String oldName;
    private final String newName;
    private final PropertyRow row;

    public BeanRenameChange(String oldId,
                            String newId,
                            String oldName,
                            String newName,
                            PropertyRow row,
                            DataTablePanel<PropertyRow> table,
                            ViewItemAction viewAction,
                            String name,
                            UndoConfigHandler undoConfig) {
        super(table, viewAction, name, undoConfig);
        this.oldId = oldId;
        this.newId = newId;
        this.oldName = oldName;
        this.newName = newName;
        this.row = row;
    }

    @Override
    protected void undoChange() {
        applyNames(oldId, oldName);
    }

    @Override
    protected void redoChange() {
        applyNames(newId, newName);
    }

    /**
     * The first argument is written with setId and the second with setName.
     */
    private void applyNames(String name, String displayName) {
        final BeanConfig<?> config = row.getProperty();
        config.setId(name);
        config.setName(displayName);
        final DataTablePanel<PropertyRow> table = getTablePanel();
        // The row is refreshed first, and its index is taken from the refreshed instance, so the
        // update event targets the row as it now appears in the table.
        PropertyRow refreshedRow = table.refreshRow(row);
        int rowIndex = table.getRowIndex(refreshedRow);
        // Only the single renamed row is reported as updated, which is enough for it to be
        // redrawn.
        table.getTableModel().fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
