package com.install4j.runtime.beans.propertycustomizers.map;

import com.install4j.runtime.beans.KeyValuePair;
import com.jidesoft.validation.ValidationResult;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;

/**
 * A single table row that wraps one KeyValuePair and edits it in place, so changes in a cell go
 * straight to the pair object held by the selector. Writes tell the owning selector only when the
 * value really changes, and key edits are checked before they are stored: a key that is empty
 * after trimming is rejected, and a new key that already exists is rejected unless the selector
 * allows duplicates.
 */
public class MapRow extends EnumColumnRow<MapColumn> {
    private KeyValuePair keyValuePair;
    private MapSelector mapTable;

    public MapRow(KeyValuePair keyValuePair, MapSelector mapTable) {
        this.keyValuePair = keyValuePair;
        this.mapTable = mapTable;
    }

    public KeyValuePair getKeyValuePair() {
        return keyValuePair;
    }

    @Override
    protected Object getValueAt(MapColumn column) {
        return switch (column) {
            case KEY -> keyValuePair.getKey();
            case VALUE -> keyValuePair.getValue();
        };
    }

    @Override
    protected void setValueAt(Object o, MapColumn column) {
        switch (column) {
            case KEY:
                // Writing the same value again does not mark the dialog modified; only a real
                // change calls modified().
                if (!keyValuePair.getKey().equals(o)) {
                    keyValuePair.setKey((String) o);
                    mapTable.modified();
                }
                break;
            case VALUE:
                if (!keyValuePair.getValue().equals(o)) {
                    keyValuePair.setValue((String) o);
                    mapTable.modified();
                }
                break;
            default:
                // Cannot happen with the two current columns, but stops silently ignoring a column
                // added later.
                throw new RuntimeException(column.toString());
        }
    }

    @Override
    protected ValidationResult validate(Object oldValue, Object newValue, MapColumn column, DataTablePanel context) {
        switch (column) {
            case KEY:
                String key = ((String) newValue);
                // Checks use the trimmed key, so "  " counts as empty, but the key is stored
                // untrimmed by setValueAt.
                String keyTrimmed = key.trim();
                if (keyTrimmed.isEmpty()) {
                    return new ValidationResult(0, false, 1, "The " + mapTable.getKeyName().toLowerCase() + " must not be empty.");
                } else if (!key.equals(oldValue) && !mapTable.isDuplicateKeysAllowed() && mapTable.existsKey(keyTrimmed)) {
                    return new ValidationResult(0, false, 1, "This " + mapTable.getKeyName().toLowerCase() + " name already exists.");
                }
        }
        // The value column has no rules, so any value, including an empty one, is accepted.
        return ValidationResult.OK;
    }

    @Override
    protected Class<MapColumn> getColumnClass() {
        return MapColumn.class;
    }
}
