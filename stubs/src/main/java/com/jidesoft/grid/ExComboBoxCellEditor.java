// Stands in for com.jidesoft.grid.ExComboBoxCellEditor of the commercial JIDE Grids (not served): a cell
// editor whose component is an ExComboBox; the base of the colour, font, insets, enum and list editors.
package com.jidesoft.grid;

import com.jidesoft.combobox.ExComboBox;

import javax.swing.JTable;
import java.awt.Component;

public abstract class ExComboBoxCellEditor extends ContextSensitiveCellEditor {
    protected ExComboBox _comboBox;

    protected ExComboBoxCellEditor() {
    }

    public abstract ExComboBox createExComboBox();

    protected void initComboBox() {
        _comboBox = createExComboBox();
        _comboBox.setBorder(DEFAULT_CELL_EDITOR_BORDER);
        _comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        _comboBox.addActionListener(e -> {
            if ("comboBoxChanged".equals(e.getActionCommand()) && _comboBox.isShowing()) {
                stopCellEditing();
            }
        });
    }

    protected ExComboBox getComboBox() {
        if (_comboBox == null) {
            initComboBox();
        }
        return _comboBox;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        ExComboBox comboBox = getComboBox();
        comboBox.setConverter(getConverter());
        comboBox.setConverterContext(getConverterContext());
        comboBox.setSelectedItem(value, false);
        return comboBox;
    }

    @Override
    public Object getCellEditorValue() {
        ExComboBox comboBox = getComboBox();
        if (comboBox.isEditable() && comboBox.getEditor().getEditorComponent() instanceof javax.swing.JTextField field) {
            return comboBox.itemFromText(field.getText());
        }
        return comboBox.getSelectedItem();
    }

    @Override
    public boolean stopCellEditing() {
        if (_comboBox != null) {
            _comboBox.hidePopup();
        }
        return super.stopCellEditing();
    }
}
