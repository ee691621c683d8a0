/*
 * Undoable edit of a property's override text. Undo writes the old text and redo the new one, each
 * under the property's name in the override map the table returns for that property, and then the
 * table is notified.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.propertyeditor.OverridablePropertyTable;

import com.jidesoft.grid.Property;

public class OverrideTextChange extends PropertyEditChange {
    private final String oldOverride;
    private final String newOverride;

    public OverrideTextChange(Property property,
                              String oldOverride,
                              String newOverride,
                              OverridablePropertyTable table,
                              String name,
                              ViewItemAction viewAction,
                              UndoConfigHandler undoConfig,
                              boolean simpleName) {
        super(property, table, name, viewAction, undoConfig, simpleName);
        this.oldOverride = oldOverride;
        this.newOverride = newOverride;
    }

    @Override
    protected void undoChange() {
        applyOverride(oldOverride);
    }

    @Override
    protected void redoChange() {
        applyOverride(newOverride);
    }

    private void applyOverride(String override) {
        final Property property = findProperty();
        OverridablePropertyTable table = getTable();
        // Any open cell edit is finished before the override map is changed.
        table.getEditorContext().finishEditing();
        table.getOverrides(property).put(property.getName(), override);
        // Fired after the put, so listeners read the new override text.
        table.fireValueChanged(property);
    }
}
