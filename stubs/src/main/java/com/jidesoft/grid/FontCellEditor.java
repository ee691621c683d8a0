// Stands in for com.jidesoft.grid.FontCellEditor of the commercial JIDE Grids (not served): edits a Font
// in a FontExComboBox.
package com.jidesoft.grid;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.FontExComboBox;

import java.awt.Font;

public class FontCellEditor extends ExComboBoxCellEditor {
    public FontCellEditor() {
        setType(Font.class);
    }

    protected FontExComboBox createFontComboBox() {
        return new FontExComboBox();
    }

    @Override
    public ExComboBox createExComboBox() {
        return createFontComboBox();
    }
}
