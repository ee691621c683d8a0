/*
 * Table panel for editing a list of key/value pairs, with one MapRow per pair. setKeyValuePairs
 * keeps the caller's list and builds rows from it. save() commits any open cell edit and then
 * refills that same list from the current rows, so edits reach the caller's list only on save. New
 * rows and changes are reported to the supplied ModificationListener, and the key and value column
 * headers come from the given names.
 */
package com.install4j.runtime.beans.propertycustomizers.map;

import com.install4j.propertyeditor.TextFieldCellEditor2;
import com.install4j.runtime.beans.KeyValuePair;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.util.ModificationListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;

public class MapSelector extends DataTablePanel<MapRow> {
    private ModificationListener modificationListener;
    private List<KeyValuePair> keyValuePairs;
    private String keyName;
    private VariableButtonFactory textFieldWrapper;
    private String itemName, itemNamePlural;
    private String valueName;
    private boolean duplicateAllowed;

    public MapSelector(ModificationListener modificationListener, VariableButtonFactory textFieldWrapper, String itemName, String itemNamePlural, String keyName, String valueName, boolean duplicateAllowed) {
        super(null);
        this.modificationListener = modificationListener;
        this.textFieldWrapper = textFieldWrapper;
        this.itemName = itemName;
        this.itemNamePlural = itemNamePlural;
        this.keyName = keyName;
        this.valueName = valueName;
        this.duplicateAllowed = duplicateAllowed;
        // Called explicitly because isAutoInitSelector returns false, so every field is assigned
        // before the selector is initialized.
        initSelector();

    }

    public String getKeyName() {
        return keyName;
    }

    public String getValueName() {
        return valueName;
    }

    public void setKeyValuePairs(List<KeyValuePair> keyValuePairs) {
        // Kept by reference; save() later clears and refills this same list object.
        this.keyValuePairs = keyValuePairs;
        List<MapRow> mapRows = new ArrayList<>();
        for (KeyValuePair keyValuePair : keyValuePairs) {
            mapRows.add(new MapRow(keyValuePair, this));
        }
        setElements(mapRows);
    }

    public List<KeyValuePair> getKeyValuePairs() {
        return keyValuePairs;
    }

    public void save() {
        // Commits a cell edit in progress so that the typed text is included in the rows read
        // next.
        stopCellEditing();
        List<MapRow> mapRows = getElements();
        // Requires setKeyValuePairs to have been called first, since keyValuePairs is otherwise
        // null, and the list must support clear and add.
        keyValuePairs.clear();
        for (MapRow mapRow : mapRows) {
            keyValuePairs.add(mapRow.getKeyValuePair());
        }
    }

    @Override
    public ColumnSpecProvider[] getColumnSpecsProviders() {
        return MapColumn.values();
    }


    @Override
    public String getItemName(boolean plural) {
        String customName = plural ? itemNamePlural : itemName;
        // A null custom name falls back to the panel's default name for the same plurality.
        return customName != null ? customName : super.getItemName(plural);
    }

    @Override
    protected boolean isAutoInitSelector() {
        // Returning false defers initialization to the explicit initSelector call in the
        // constructor.
        return false;
    }

    @Override
    public void modified() {
        modificationListener.modified();
    }

    @Override
    public void doAdd() {
        KeyValuePair keyValuePair = new KeyValuePair();
        MapRow mapRow = new MapRow(keyValuePair, this);
        addTopLevelElement(mapRow);

        // Opens the new row for editing at column 0 and makes it the row to validate before the
        // change is reported.
        editRow(mapRow, 0, true, EmptyRowMode.ALL_EMPTY);
        setLastValidationRow(mapRow);
        resetValidation(false);
        modified();
    }

    public boolean existsKey(String key) {
        for (MapRow mapRow : getElements()) {
            // A linear scan over all rows using equals, returning true on the first match.
            if (mapRow.getKeyValuePair().getKey().equals(key)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getOverriddenColumnName(int col) {
        // col indexes MapColumn.values(), so columns follow the enum's declaration order; an
        // out-of-range col throws ArrayIndexOutOfBoundsException.
        return switch (MapColumn.values()[col]) {
            case KEY -> keyName;
            case VALUE -> valueName;
        };
    }

    protected VariableButtonFactory getTextFieldWrapper() {
        return textFieldWrapper;
    }


    @Override
    @SuppressWarnings("rawtypes")
    protected TableCellEditor getCellEditor(ColumnSpec columnSpec) {
        // Every column gets a new String text-field editor wrapped by the same variable button
        // factory; columnSpec is not consulted.
        return new TextFieldCellEditor2(String.class, textFieldWrapper);
    }

    public boolean isDuplicateKeysAllowed() {
        return duplicateAllowed;
    }
}
