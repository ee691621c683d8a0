// Stands in for com.jidesoft.grid.ColorCellEditor of the commercial JIDE Grids (not served): edits a Color
// in a ColorExComboBox.
package com.jidesoft.grid;

import com.jidesoft.combobox.ColorExComboBox;
import com.jidesoft.combobox.ExComboBox;

import java.awt.Color;

public class ColorCellEditor extends ExComboBoxCellEditor {
    public ColorCellEditor() {
        setType(Color.class);
    }

    protected ColorExComboBox createColorComboBox() {
        return new ColorExComboBox();
    }

    @Override
    public ExComboBox createExComboBox() {
        return createColorComboBox();
    }
}
