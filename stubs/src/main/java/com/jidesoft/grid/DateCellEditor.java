// Stands in for com.jidesoft.grid.DateCellEditor of the commercial JIDE Grids (not served): edits a Date as
// text in the format of its context (date, or date and time), registered with CellEditorManager for Date.
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.JTextField;
import java.awt.Component;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Edits a Date as plain text in a JTextField, parsed and formatted with a medium DateFormat,
 * unlike JIDE's DateCellEditor, which edits through a date combo box with a calendar popup.
 */
public class DateCellEditor extends ContextSensitiveCellEditor {
    public static final EditorContext DATE_CONTEXT = new EditorContext("Date");
    public static final EditorContext DATETIME_CONTEXT = new EditorContext("DateTime");

    static {
        CellEditorManager.registerEditor(Date.class, () -> new DateCellEditor(false), DATE_CONTEXT);
        CellEditorManager.registerEditor(Date.class, () -> new DateCellEditor(true), DATETIME_CONTEXT);
    }

    private final JTextField textField = new JTextField();
    private final DateFormat format;

    public DateCellEditor(boolean withTime) {
        setType(Date.class);
        format = withTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM) : DateFormat.getDateInstance(DateFormat.MEDIUM);
        textField.setBorder(DEFAULT_CELL_EDITOR_BORDER);
        textField.addActionListener(e -> stopCellEditing());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        textField.setText(value instanceof Date d ? format.format(d) : "");
        return textField;
    }

    @Override
    public Object getCellEditorValue() {
        String text = textField.getText().trim();
        try {
            return text.isEmpty() ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public boolean stopCellEditing() {
        String text = textField.getText().trim();
        if (!text.isEmpty()) {
            try {
                format.parse(text);
            } catch (ParseException e) {
                textField.setForeground(java.awt.Color.RED);
                return false;
            }
        }
        textField.setForeground(javax.swing.UIManager.getColor("TextField.foreground"));
        return super.stopCellEditing();
    }
}
