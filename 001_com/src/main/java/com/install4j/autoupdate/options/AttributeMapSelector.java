/*
 * Specializes the shared map selector for key/value attributes: the superclass receives fixed
 * singular and plural item names and Key and Value column headings, and every table cell is edited
 * as a plain string through the selector's text field wrapper.
 */
package com.install4j.autoupdate.options;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.util.ModificationListener;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.propertyeditor.TextFieldCellEditor2;
import com.install4j.runtime.beans.propertycustomizers.map.MapSelector;

import javax.swing.table.TableCellEditor;

public class AttributeMapSelector extends MapSelector {

    public AttributeMapSelector(ModificationListener listener, VariableButtonFactory buttonFactory) {
        super(listener, buttonFactory, "attribute", "attributes", "Key", "Value", false);
    }

    @Override
    protected TableCellEditor getCellEditor(ColumnSpec parameters) {
        // The column spec is ignored, so key cells and value cells get the same string editor.
        return new TextFieldCellEditor2(String.class, getTextFieldWrapper(), false, false, false);
    }

    
}
