/*
 * Check-box combo cell editor for choosing several property names of the panel's current bean,
 * labelled through PropertyNameConverter.
 */
package com.install4j.ui.properties;

import com.welneria.internal.gui.combobox.CheckBoxComboBox;
import com.install4j.beans.propertypanel.BeanPanel;
import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.jidesoft.grid.CheckBoxListComboBoxCellEditor;

import javax.swing.ComboBoxModel;

public class PropertyListCellEditor extends CheckBoxListComboBoxCellEditor {
    public PropertyListCellEditor(BeanPanel panel) {
        PropertyNameConverter converter = new PropertyNameConverter(panel);
        setConverter(converter);
        // The possible values are taken once, at construction, from whichever bean the panel holds
        // at that moment.
        setPossibleValues(converter.getPropertyNames());
        // Editing is switched off on _comboBox here, after the superclass constructor has set it
        // up.
        _comboBox.setEditable(false);
    }

    protected CheckBoxListExComboBox createCheckBoxListComboBox(ComboBoxModel model, Class<?> cls) {
        CheckBoxComboBox combobox = new CheckBoxComboBox<>(model, cls);
        // The box is editable at creation; the constructor later sets _comboBox to non-editable.
        combobox.setEditable(true);
        return combobox;
    }
}
