/*
 * Builds a table cell editor whose component is a panel holding the leading components a subclass
 * supplies, a shared text field and the trailing components, laid out by MigLayout with no insets
 * or gaps. The panel is built on the first request for an editor component and is then reused for
 * every cell. configure runs again whenever a different table asks. Each request loads the cell
 * value's text into the field. Pressing Enter calls commitEdit, which stops editing, and the table
 * then reads the field's text back through getCellEditorValue.
 */
package com.welneria.internal.gui.editors;

import com.welneria.internal.gui.Icons;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import net.miginfocom.swing.MigLayout;

/**
 * A table cell editor with a text field between leading and trailing components, such as buttons
 * that fill the field. Enter commits.
 */
public abstract class TextButtonCellEditor extends AbstractCellEditor implements TableCellEditor {
    protected static final Icon browseIcon = Icons.BROWSE;

    /**
     * One field serves every edited cell, and its text is both the shown value and the committed
     * result.
     */
    protected final JTextField _textField = new JTextField();
    private JPanel panel;
    private JTable table;

    protected TextButtonCellEditor() {
        // A JTextField fires its action listeners on Enter, so this listener is what makes Enter
        // commit; a subclass that overrides commitEdit changes what Enter does.
        _textField.addActionListener(e -> commitEdit());
    }

    /** Called when the editor is first used in the table. */
    protected void configure(JTable table) {
    }

    protected abstract void addLeadingComponents(List<JComponent> components);

    protected abstract void addTrailingComponents(List<JComponent> components);

    /**
     * The button is not focusable, so clicking it leaves keyboard focus in the text field.
     */
    protected JButton createButton(ActionListener listener, String toolTip, Icon icon) {
        JButton button = new JButton(icon);
        button.setToolTipText(toolTip);
        button.setFocusable(false);
        button.addActionListener(listener);
        return button;
    }

    public JTextField getTextField() {
        return _textField;
    }

    /** Ends editing with the text of the field. */
    protected void commitEdit() {
        stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        // The result is always the field's String text, whatever type the cell value had.
        return _textField.getText();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Comparing with the last table makes configure run once per table rather than once per
        // edit; switching to another table runs it again.
        if (this.table != table) {
            this.table = table;
            configure(table);
        }
        // The component lists are collected only once, so addLeadingComponents and
        // addTrailingComponents run once per editor instance.
        if (panel == null) {
            List<JComponent> leading = new ArrayList<>();
            List<JComponent> trailing = new ArrayList<>();
            addLeadingComponents(leading);
            addTrailingComponents(trailing);
            panel = new JPanel(new MigLayout("insets 0, gap 0, fill"));
            leading.forEach(panel::add);
            panel.add(_textField, "growx, pushx");
            trailing.forEach(panel::add);
        }
        // A null cell value shows as an empty field instead of the text "null".
        _textField.setText(value == null ? "" : value.toString());
        return panel;
    }
}
