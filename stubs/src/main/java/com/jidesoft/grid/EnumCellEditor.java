// Stands in for com.jidesoft.grid.EnumCellEditor of the commercial JIDE Grids (not served): chooses one of
// the values of a jide-oss EnumConverter in a ListExComboBox.
package com.jidesoft.grid;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.ListExComboBox;
import com.jidesoft.converter.EnumConverter;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class EnumCellEditor extends ExComboBoxCellEditor {
    private final EnumConverter enumConverter;

    public EnumCellEditor(EnumConverter converter) {
        this.enumConverter = converter;
        setType(converter.getType());
        setConverter(converter);
        setConverterContext(converter.getContext());
    }

    protected ListExComboBox createListComboBox(ComboBoxModel model, Class c) {
        ListExComboBox comboBox = new ListExComboBox(model, c);
        comboBox.setEditable(false);
        return comboBox;
    }

    @Override
    public ExComboBox createExComboBox() {
        ListExComboBox comboBox = createListComboBox(new DefaultComboBoxModel<>(enumConverter.getObjects()), getType());
        comboBox.setConverter(enumConverter);
        comboBox.setConverterContext(enumConverter.getContext());
        return comboBox;
    }
}
