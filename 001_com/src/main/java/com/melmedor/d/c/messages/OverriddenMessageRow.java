/*
 * A table row for one overridable message: its default text comes from the message entry, and when
 * the base class reports an override change the new value is written into the message set under
 * the entry's name. Stored values are escaped and shown values unescaped, and validation rejects a
 * blank message before deferring to the base check.
 */
package com.melmedor.d.c.messages;

import com.welneria.internal.gui.property.OverridableProperty;
import com.welneria.internal.gui.property.PropertyColumn;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.util.ModificationListener;
import com.welneria.internal.util.StringUtils;
import com.melmedor.b.settings.Message;
import com.melmedor.b.settings.MessageSet;
import com.jidesoft.validation.ValidationResult;

public class OverriddenMessageRow extends OverridableProperty {

    private final Message entry;
    private final MessageSet store;

    public OverriddenMessageRow(Message entry, String name, MessageSet store, ModificationListener sink) {
        super(name, sink);
        this.entry = entry;
        this.store = store;
    }

    @Override
    protected String getDisplayName() {
        return entry.getName();
    }

    @Override
    protected String getDefaultValue() {
        return entry.getDefaultText();
    }

    @Override
    protected void onOverrideChanged() {
        // Keyed by the entry's own name, the same key getDisplayName returns, not the name passed
        // to the constructor.
        store.setItem(getDisplayName(), getOverrideValue());
    }

    @Override
    protected String toDisplayValue(String storedValue) {
        return StringUtils.unescape(storedValue);
    }

    @Override
    protected String toStoredValue(String overrideValue) {
        return StringUtils.escape(overrideValue);
    }

    protected ValidationResult validateMessage(Object property, Object value, PropertyColumn column, DataTablePanel panel) {
        if(column == PropertyColumn.VALUE) {
            // Whitespace-only input counts as empty, e.g. "   " trims to "" and is rejected.
            if(value.toString().trim().isEmpty()) {
                return validationError("Please enter a message.");
            }
        }
        // Other columns, and non-blank values, go straight to the base validation.
        return super.validate(property, value, column, panel);
    }

    @Override
    protected ValidationResult validate(Object property, Object value, Enum column, DataTablePanel panel) {
        // The column must be a PropertyColumn, or the cast throws ClassCastException.
        return validateMessage(property,value,(PropertyColumn)column,panel);
    }
}
