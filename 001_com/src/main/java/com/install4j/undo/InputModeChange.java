/*
 * Undoable switch of a property's input mode in an OverridablePropertyTable. The stored mode is
 * the mode after the switch: redo applies it and leaves the overrides alone, while undo applies
 * its opposite and puts back the override text recorded before the switch.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;
import com.install4j.propertyeditor.OverridablePropertyTable;

import com.jidesoft.grid.Property;

public class InputModeChange extends PropertyEditChange {
    private OverridablePropertyTable.InputMode inputMode;
    private String overrideText;

    public InputModeChange(OverridablePropertyTable.InputMode inputMode,
                           String overrideText,
                           Property property,
                           OverridablePropertyTable table,
                           String name,
                           ViewItemAction viewAction,
                           UndoConfigHandler undoConfig,
                           boolean simpleName) {
        super(property, table, name, viewAction, undoConfig, simpleName);
        this.inputMode = inputMode;
        this.overrideText = overrideText;
    }

    @Override
    protected void undoChange() {
        // The mode before the switch is the opposite of the stored one, and the saved override
        // text is restored with it.
        applyMode(inputMode.getOpposite(), overrideText);
    }

    @Override
    protected void redoChange() {
        applyMode(inputMode, null);
    }

    private void applyMode(OverridablePropertyTable.InputMode inputMode, String overrideText) {
        final OverridablePropertyTable table = getTable();
        // Any open cell edit is finished before the mode changes.
        table.getEditorContext().finishEditing();
        // The property is looked up again by its full name, so the current model entry is used.
        final Property property = findProperty();
        table.setInputMode(inputMode, property);
        // A null text means the overrides are left alone and no change event is fired.
        if (overrideText != null) {
            table.getOverrides(property).put(property.getName(), overrideText);
            table.fireValueChanged(property);
        }
    }

}
