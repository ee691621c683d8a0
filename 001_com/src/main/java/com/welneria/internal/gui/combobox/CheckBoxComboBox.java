package com.welneria.internal.gui.combobox;

import com.jidesoft.combobox.CheckBoxListExComboBox;

import javax.swing.ComboBoxModel;

/**
 * A combo box whose popup lists the items with check boxes; the text shows the checked items.
 */
public class CheckBoxComboBox<E> extends CheckBoxListExComboBox {
    public CheckBoxComboBox(ComboBoxModel<E> model, Class<?> type) {
        super(model, type);
    }
}
