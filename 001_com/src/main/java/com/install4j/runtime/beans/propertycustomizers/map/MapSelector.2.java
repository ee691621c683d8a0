/*
 * A table of key/value rows built on TableSelector and shared by the map customizers.
 * setKeyValuePairs wraps each pair in a MapRow that edits that same pair object. save ends any
 * open edit and rebuilds the stored list from the current rows, in place, so rows that were added,
 * removed or reordered show up in the list returned by getKeyValuePairs. Changes go to the
 * ModificationListener given at construction, and the key name, value name and duplicate rule set
 * the column headers and the checks MapRow runs.
 */
package com.install4j.runtime.beans.propertycustomizers.map;

import com.welneria.internal.gui.table.selector.ColumnSpec;
import com.welneria.internal.gui.table.selector.ColumnSpecProvider;
import com.welneria.internal.gui.table.selector.TableSelector;
import com.welneria.internal.util.ModificationListener;
import com.melmedor.gui.text.TextFieldWrapper;
import com.install4j.gui.controls.table.editors.TextCellEditor;
import com.install4j.runtime.beans.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;

public class MapSelector extends TableSelector<MapRow> {
    /**
     * This is the caller's own list, not a copy; save clears and refills it, so it must be
     * mutable.
     */
    private List<KeyValuePair> keyValuePairs;

    private TextFieldWrapper textFieldWrapper;

    private ModificationListener modificationListener;
    private String itemName;
    private String itemNamePlural;
    private String keyName;
    private String valueName;

    private boolean duplicateAllowed;

    public MapSelector(ModificationListener modificationListener, TextFieldWrapper textFieldWrapper, String itemName, String itemNamePlural, String keyName, String valueName, boolean duplicateAllowed) {
        // initSelector is called at the end of the constructor, after every field is set, and
        // isAutoInitSelector returns false.
        super(null);
        this.modificationListener = modificationListener;
        this.textFieldWrapper = textFieldWrapper;
        this.itemName = itemName;
        this.itemNamePlural = itemNamePlural;
        this.keyName = keyName;
        this.valueName = valueName;
        this.duplicateAllowed = duplicateAllowed;
        initSelector();
    }

    public String getKeyName() {
        return keyName;
    }

    public String getValueName() {
        return valueName;
    }

    public void setKeyValuePairs(List<KeyValuePair> keyValuePairs) {
        this.keyValuePairs = keyValuePairs;
        List<MapRow> rows = new ArrayList<>();
        // Each row holds the same KeyValuePair object as the list, so cell edits change the
        // caller's pairs directly, before save runs.
        for (KeyValuePair keyValuePair : keyValuePairs) {
            rows.add(new MapRow(keyValuePair, this));
        }
        setElements(rows);
    }

    public List<KeyValuePair> getKeyValuePairs() {
        return keyValuePairs;
    }

    public void save() {
        // Ends an open cell edit first, so the text still in the editor reaches its pair before
        // the rows are copied.
        stopCellEditing();
        List<MapRow> elements = getElements();
        // Rebuilt from the table rows in their current order: with rows for a and b, deleting a
        // and adding c leaves the list as [b, c].
        keyValuePairs.clear();
        for (MapRow element : elements) {
            keyValuePairs.add(element.getKeyValuePair());
        }
    }

    @Override
    public ColumnSpecProvider[] getColumnSpecsProviders() {
        return MapColumn.values();
    }

    @Override
    public String getItemName(boolean plural) {
        // A null name, the default in the map customizer, falls back to the name from
        // TableSelector.
        String itemName = plural ? itemNamePlural : this.itemName;
        if (itemName != null) {
            return itemName;
        } else {
            return super.getItemName(plural);
        }
    }

    @Override
    protected boolean isAutoInitSelector() {
        return false;
    }

    @Override
    public void modified() {
        modificationListener.modified();
    }

    @Override
    public void doAdd() {
        // The new row is added, its first (key) column is opened for editing, and it is set as the
        // row to validate, so an empty key is flagged before the user moves on.
        KeyValuePair keyValuePair = new KeyValuePair();
        MapRow newRow = new MapRow(keyValuePair, this);
        addTopLevelElement(newRow);
        editRow(newRow, 0, true, TableSelector.EditSelection.ALL_EMPTY);
        setLastValidationRow(newRow);
        resetValidation(false);
        modified();
    }

    public boolean existsKey(String key) {
        // Scans the rows on screen, not the saved list, so unsaved and new rows count too; the
        // match is exact and case-sensitive.
        for (MapRow mapRow : getElements()) {
            if (mapRow.getKeyValuePair().getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getOverriddenColumnName(int column) {
        // The column index is used as a MapColumn ordinal: 0 shows keyName and 1 shows valueName,
        // with defaults "key" and "value" in the map customizer.
        return switch (MapColumn.values()[column]) {
            case KEY -> keyName;
            case VALUE -> valueName;
        };
    }

    protected TextFieldWrapper getTextFieldWrapper() {
        return textFieldWrapper;
    }

    @Override
    protected TableCellEditor getCellEditor(ColumnSpec columnDef) {
        // Both columns get the same String text editor, built on the wrapper that was passed to
        // the constructor.
        return new TextCellEditor(String.class, textFieldWrapper);
    }

    public boolean isDuplicateKeysAllowed() {
        return duplicateAllowed;
    }
}
