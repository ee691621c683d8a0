// Stands in for com.jidesoft.plaf.basic.ExComboBoxEditor of the commercial JIDE Grids (not served): wraps a
// combo box editor so that values are shown and read through the ExComboBox's converter.
package com.jidesoft.plaf.basic;

import com.jidesoft.combobox.ExComboBox;

import javax.swing.ComboBoxEditor;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.event.ActionListener;

public class ExComboBoxEditor implements ComboBoxEditor {
    private final ComboBoxEditor editor;
    private final ExComboBox comboBox;

    public ExComboBoxEditor(ComboBoxEditor editor, ExComboBox comboBox) {
        this.editor = editor;
        this.comboBox = comboBox;
    }

    @Override
    public Component getEditorComponent() {
        return editor.getEditorComponent();
    }

    @Override
    public void setItem(Object item) {
        if (getEditorComponent() instanceof JTextComponent text) {
            text.setText(comboBox.itemToText(item));
        } else {
            editor.setItem(item);
        }
    }

    @Override
    public Object getItem() {
        if (getEditorComponent() instanceof JTextComponent text) {
            return comboBox.itemFromText(text.getText());
        }
        return editor.getItem();
    }

    @Override
    public void selectAll() {
        editor.selectAll();
    }

    @Override
    public void addActionListener(ActionListener l) {
        editor.addActionListener(l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        editor.removeActionListener(l);
    }
}
