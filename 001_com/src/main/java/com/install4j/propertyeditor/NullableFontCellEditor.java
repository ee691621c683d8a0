/*
 * Font cell editor that returns null when the combo's text is blank, so clearing the text clears
 * the font.
 */
package com.install4j.propertyeditor;

import com.jidesoft.combobox.FontExComboBox;
import com.jidesoft.grid.FontCellEditor;

import java.awt.Component;

import javax.swing.JTextField;

public class NullableFontCellEditor extends FontCellEditor {

    private FontExComboBox fontCombobox;

    @Override
    protected FontExComboBox createFontComboBox() {
        // A reference is kept so that getCellEditorValue can read the combo's text field.
        fontCombobox = super.createFontComboBox();
        return fontCombobox;
    }

    @Override
    public Object getCellEditorValue() {
        Component textComponent = fontCombobox.getEditor().getEditorComponent();
        // The editor component must be a JTextField. Text made only of whitespace counts as empty.
        String itemText = ((JTextField) textComponent).getText().trim();
        if (itemText.isEmpty()) {
            return null;
        }
        return super.getCellEditorValue();
    }
}
