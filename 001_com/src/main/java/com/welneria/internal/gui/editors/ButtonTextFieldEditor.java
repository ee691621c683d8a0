package com.welneria.internal.gui.editors;

import com.welneria.internal.gui.GuiConstants;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

import net.miginfocom.swing.MigLayout;

/**
 * A table cell editor with a text field, extra components before it and buttons after it. The
 * button key stroke (the shortcut key with Enter) is meant to work a button from the field.
 */
public abstract class ButtonTextFieldEditor extends AbstractCellEditor implements TableCellEditor {
    protected final KeyStroke buttonKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, GuiConstants.SHORTCUT_MASK);
    protected final JTextField _textField = new JTextField();
    private JPanel panel;
    private JTable table;

    protected ButtonTextFieldEditor() {
        _textField.addActionListener(e -> commitEdit());
    }

    /** Called when the editor is first used in the table. */
    protected void bindTable(JTable table) {
    }

    protected abstract void addExtraComponents(List<JComponent> components);

    protected abstract void addButtons(List<JComponent> buttons);

    public JTextField getTextField() {
        return _textField;
    }

    protected void commitEdit() {
        stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        return _textField.getText();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (this.table != table) {
            this.table = table;
            bindTable(table);
        }
        if (panel == null) {
            List<JComponent> extra = new ArrayList<>();
            List<JComponent> buttons = new ArrayList<>();
            addExtraComponents(extra);
            addButtons(buttons);
            panel = new JPanel(new MigLayout("insets 0, gap 0, fill"));
            extra.forEach(panel::add);
            panel.add(_textField, "growx, pushx");
            buttons.forEach(panel::add);
        }
        _textField.setText(value == null ? "" : value.toString());
        return panel;
    }
}
