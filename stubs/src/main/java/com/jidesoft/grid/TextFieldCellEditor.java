// Stands in for com.jidesoft.grid.TextFieldCellEditor of the commercial JIDE Grids (not served): edits a
// value as text in a JTextField, converted by the type's ObjectConverter.
package com.jidesoft.grid;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.Component;

public class TextFieldCellEditor extends ContextSensitiveCellEditor {
    protected JTextField _textField;
    private Component editorComponent;

    public TextFieldCellEditor(Class<?> type) {
        setType(type);
        _textField = createTextField();
        _textField.setBorder(DEFAULT_CELL_EDITOR_BORDER);
        _textField.addActionListener(e -> stopCellEditing());
    }

    protected JTextField createTextField() {
        return new JTextField();
    }

    public JTextField getTextField() {
        return _textField;
    }

    /** Replaces the component handed to the table, for example a panel around the text field. */
    protected void setEditorComponent(Component component) {
        this.editorComponent = component;
    }

    /** A panel around the given component, handed to the table instead of the text field. */
    protected JPanel createEditorPanel(JComponent component) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(component, BorderLayout.CENTER);
        setEditorComponent(panel);
        return panel;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editorComponent = _textField;
        _textField.setText(toText(value));
        _textField.setFont(table.getFont());
        return _textField;
    }

    public Component getEditorComponent() {
        return editorComponent;
    }

    @Override
    public Object getCellEditorValue() {
        return fromText(_textField.getText());
    }
}
