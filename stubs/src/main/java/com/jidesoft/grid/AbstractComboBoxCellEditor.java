// Stands in for com.jidesoft.grid.AbstractComboBoxCellEditor of the commercial JIDE Grids (not served): a
// cell editor whose component is an AbstractComboBox.
package com.jidesoft.grid;

import com.jidesoft.combobox.AbstractComboBox;

import javax.swing.JTable;
import java.awt.Component;

public abstract class AbstractComboBoxCellEditor extends ContextSensitiveCellEditor {
    protected AbstractComboBox _comboBox;

    public abstract AbstractComboBox createAbstractComboBox();

    protected void customizeAbstractComboBox() {
        _comboBox.setBorder(DEFAULT_CELL_EDITOR_BORDER);
        _comboBox.addActionListener(e -> {
            if (!_comboBox.isPopupVisible()) {
                stopCellEditing();
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        _comboBox.setConverterContext(getConverterContext());
        _comboBox.setSelectedItem(value, false);
        return _comboBox;
    }

    @Override
    public Object getCellEditorValue() {
        _comboBox.commitEdit();
        return _comboBox.getSelectedItem();
    }

    @Override
    public boolean stopCellEditing() {
        _comboBox.hidePopup();
        return super.stopCellEditing();
    }
}
