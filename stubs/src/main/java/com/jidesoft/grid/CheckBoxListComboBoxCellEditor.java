// Stands in for com.jidesoft.grid.CheckBoxListComboBoxCellEditor of the commercial JIDE Grids (not served):
// chooses several of the possible values (an Object[]) in a CheckBoxListExComboBox.
package com.jidesoft.grid;

import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.jidesoft.combobox.ExComboBox;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class CheckBoxListComboBoxCellEditor extends ExComboBoxCellEditor {
    private Object[] possibleValues = new Object[0];

    public CheckBoxListComboBoxCellEditor() {
        setType(Object[].class);
        initComboBox();
    }

    public Object[] getPossibleValues() {
        return possibleValues;
    }

    public void setPossibleValues(Object[] possibleValues) {
        this.possibleValues = possibleValues == null ? new Object[0] : possibleValues;
        _comboBox.setModel(new DefaultComboBoxModel<>(this.possibleValues));
    }

    protected CheckBoxListExComboBox createCheckBoxListComboBox(ComboBoxModel model, Class<?> cls) {
        return new CheckBoxListExComboBox(model, cls);
    }

    @Override
    public ExComboBox createExComboBox() {
        return createCheckBoxListComboBox(new DefaultComboBoxModel<>(possibleValues), getType());
    }

    @Override
    public Object getCellEditorValue() {
        return ((CheckBoxListExComboBox)_comboBox).getSelectedObjects();
    }
}
