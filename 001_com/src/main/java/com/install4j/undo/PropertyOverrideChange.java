/*
 * Undoable reset of a property to its default. Redo resets it again, while undo writes back the
 * value from before the reset, then the old override text if there was one, and notifies the
 * table.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.propertyeditor.OverridablePropertyTable;

import com.jidesoft.grid.Property;

public class PropertyOverrideChange extends PropertyEditChange {
    private final Object oldValue;
    private final String oldOverride;

    public PropertyOverrideChange(Property property,
                                  Object oldValue,
                                  String overrideText,
                                  String name,
                                  ViewItemAction viewAction,
                                  OverridablePropertyTable table,
                                  UndoConfigHandler undoConfig,
                                  boolean simpleName) {
        super(property, table, name, viewAction, undoConfig, simpleName);
        this.oldValue = oldValue;
        this.oldOverride = overrideText;
    }

    @Override
    protected void undoChange() {
        applyValue(oldValue);
        final OverridablePropertyTable table = getTable();
        final Property property = findProperty();
        // A null override text means none existed before the reset, so nothing is put back.
        if (oldOverride != null) {
            table.getOverrides(property).put(property.getName(), oldOverride);
        }
        // Fired even without an override, so the table reports the restored value.
        table.fireValueChanged(property);
    }

    @Override
    protected void redoChange() {
        OverridablePropertyTable table = getTable();
        table.getEditorContext().finishEditing();
        // The property is reset to its default after any open edit is finished.
        table.resetToDefault(findProperty());
    }
}
