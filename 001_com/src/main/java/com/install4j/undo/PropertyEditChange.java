/*
 * Base class for undo changes to a single property of an OverridablePropertyTable. The
 * constructor's Property serves only as a key: findProperty looks up the model's current entry by
 * full name, and applyValue writes through the table at that entry's row.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.install4j.propertyeditor.OverridablePropertyTable;

import com.jidesoft.grid.Property;

public abstract class PropertyEditChange extends UndoableComponentEdit {
    private final Property property;
    private OverridablePropertyTable table;

    public PropertyEditChange(Property property, OverridablePropertyTable table, String name, ViewItemAction viewAction, UndoConfigHandler undoConfig, boolean simpleName) {
        super(name, viewAction, table, undoConfig, simpleName);
        this.property = property;
        this.table = table;
    }

    protected OverridablePropertyTable getTable() {
        return table;
    }

    protected void applyValue(Object o) {
        // Any open cell edit is finished first, so the value written next is not mixed with an
        // edit in progress.
        table.getEditorContext().finishEditing();
        final int rowIndex = table.getRowIndex(findProperty());
        // Writes into column index 1 of the property's current row.
        table.setValueAt(o, rowIndex, 1);
    }

    protected Property findProperty() {
        // Looking up by full name keeps undo working when the model holds a different Property
        // object for the same property.
        return table.getPropertyModel().getProperty(property.getFullName());
    }
}
