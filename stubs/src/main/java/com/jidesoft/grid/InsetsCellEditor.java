// Stands in for com.jidesoft.grid.InsetsCellEditor of the commercial JIDE Grids (not served): edits Insets
// in an InsetsExComboBox.
package com.jidesoft.grid;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.InsetsExComboBox;

import java.awt.Insets;

public class InsetsCellEditor extends ExComboBoxCellEditor {
    public InsetsCellEditor() {
        setType(Insets.class);
    }

    @Override
    public ExComboBox createExComboBox() {
        return new InsetsExComboBox();
    }
}
