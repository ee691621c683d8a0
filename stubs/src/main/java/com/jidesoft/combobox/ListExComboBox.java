// Stands in for com.jidesoft.combobox.ListExComboBox of the commercial JIDE Grids (not served): an ExComboBox
// that chooses from the values of its model in a list.
package com.jidesoft.combobox;

import javax.swing.ComboBoxModel;

public class ListExComboBox extends ExComboBox {
    public ListExComboBox(ComboBoxModel model) {
        super(model);
    }

    public ListExComboBox(ComboBoxModel model, Class<?> type) {
        super(model, type);
    }

    public ListExComboBox(Object[] values, Class<?> type) {
        super(new javax.swing.DefaultComboBoxModel<>(values), type);
    }
}
