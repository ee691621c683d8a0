/*
 * Spinner insets editor that keeps the combo box the base class creates so it can read the typed
 * text; blank text yields null instead of parsed insets.
 */
package com.install4j.propertyeditor;

import com.install4j.beans.propertypanel.SpinnerInsetsCellEditor;
import com.jidesoft.combobox.ExComboBox;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * Insets editor for widget styles, where empty text means that no insets are set.
 */
public class InsetsChooser extends SpinnerInsetsCellEditor {

    private ExComboBox insetsComboBox;

    @Override
    public ExComboBox createExComboBox() {
        // Stored for getCellEditorValue, which needs the combo box to have been created first.
        insetsComboBox = super.createExComboBox();
        return insetsComboBox;
    }

    @Override
    public Object getCellEditorValue() {
        Component editorComponent = insetsComboBox.getEditor().getEditorComponent();
        // Whitespace-only text counts as empty; any other text goes to the base class.
        if (editorComponent instanceof JTextField && ((JTextField) editorComponent).getText().trim().isEmpty()) {
            return null;
        }
        return super.getCellEditorValue();
    }
}
