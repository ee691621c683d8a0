// Stands in for com.jidesoft.plaf.basic.ExComboBoxRenderer of the commercial JIDE Grids (not served): wraps a
// list renderer so that values are shown as the ExComboBox's converter text (with a colour swatch for colours).
package com.jidesoft.plaf.basic;

import com.jidesoft.combobox.ColorExComboBox;
import com.jidesoft.combobox.ExComboBox;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

public class ExComboBoxRenderer implements ListCellRenderer<Object> {
    private final ListCellRenderer<Object> renderer;
    private final ExComboBox comboBox;

    @SuppressWarnings("unchecked")
    public ExComboBoxRenderer(ListCellRenderer renderer, ExComboBox comboBox) {
        this.renderer = renderer;
        this.comboBox = comboBox;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (c instanceof JLabel label) {
            label.setText(comboBox.itemToText(value));
            label.setIcon(comboBox instanceof ColorExComboBox colors ? colors.getColorIcon(value) : null);
        }
        return c;
    }
}
