/*
 * Undoable change of one property value: undo writes the stored old value and redo the new one,
 * both through applyValue, which finishes editing and sets the cell in the property's current row.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.propertyeditor.OverridablePropertyTable;

import com.jidesoft.grid.Property;

public class PropertyValueChange extends PropertyEditChange {
    private final Object oldValue;
    private final Object newValue;

    public PropertyValueChange(Property property,
                               Object oldValue,
                               Object newValue,
                               OverridablePropertyTable table,
                               String name,
                               ViewItemAction viewAction,
                               UndoConfigHandler undoConfig,
                               boolean simpleName) {
        super(property, table, name, viewAction, undoConfig, simpleName);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    protected void undoChange() {
        applyValue(oldValue);
    }

    @Override
    protected void redoChange() {
        applyValue(newValue);
    }
}
