/*
 * Wraps a text field as a Swing table and tree cell editor whose edit ends only when the optional
 * validator accepts the typed text. installEditor must run before use. It stores the field and
 * validator, makes the field's action event call stopCellEditing, and builds the shown component
 * through createEditorComponent, which may wrap the field. Each call for the editor component
 * loads the cell value into the field and records that text as originalValue, which the validator
 * receives. A rejected edit stays open with the field refocused.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

/**
 * A table and tree cell editor around a text field. Enter stops editing, but only if the
 * validator accepts the text; the value before editing is passed along so it can be restored.
 */
public class ValidatingCellEditor extends AbstractCellEditor implements TableCellEditor, TreeCellEditor, ValidatedEditor {
    /**
     * Client property key used by attachTextField. DataTablePanel.editRow reads it to focus the
     * text field rather than a wrapping component.
     */
    public static final String TEXT_FIELD_PROPERTY = "validatingCellEditor.textField";

    /** Checks the text typed into the editor. */
    public interface EditValidator {
        boolean validate(ValidatedEditor editor, String text, Object value);
    }

    private JTextField field;
    private EditValidator validator;
    private JComponent editorPanel;
    private Object originalValue;
    /**
     * Mouse events need at least this many clicks to start editing; any other event, or null,
     * starts it at once.
     */
    private int clickCountToStart = 2;

    /** The editor component knows its text field, e.g. to pass the focus on. */
    public static void attachTextField(JComponent component, JTextField field) {
        component.putClientProperty(TEXT_FIELD_PROPERTY, field);
    }

    protected void installEditor(JTextField field, EditValidator validator) {
        this.field = field;
        this.validator = validator;
        // Enter goes through stopCellEditing and so through the validator.
        field.addActionListener(e -> stopCellEditing());
        editorPanel = createEditorComponent(field);
    }

    protected JComponent createEditorComponent(JTextField field) {
        return field;
    }

    public JComponent getEditorPanel() {
        return editorPanel;
    }

    public void setClickCountToStart(int clickCountToStart) {
        this.clickCountToStart = clickCountToStart;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        // With the default 2, a single click (count 1) gives false, while a key event gives true.
        return !(event instanceof MouseEvent mouseEvent) || mouseEvent.getClickCount() >= clickCountToStart;
    }

    @Override
    public void setValue(Object value) {
        // A null cell shows as empty text, so its originalValue is the empty string.
        field.setText(value == null ? "" : value.toString());
    }

    @Override
    public Object getCellEditorValue() {
        return field.getText();
    }

    @Override
    public boolean stopCellEditing() {
        // Without a validator every stop succeeds; originalValue is the field text from prepare,
        // not the raw cell object.
        if (validator != null && !validator.validate(this, field.getText(), originalValue)) {
            field.requestFocusInWindow();
            // Returning false keeps the editor open, so the table stays in editing mode.
            return false;
        }
        return super.stopCellEditing();
    }

    private Component prepare(Object value) {
        setValue(value);
        // Read back after setValue so it holds exactly the text the field started with.
        originalValue = field.getText();
        return editorPanel;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return prepare(value);
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        return prepare(value);
    }
}
