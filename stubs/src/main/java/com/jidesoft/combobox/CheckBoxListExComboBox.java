// Stands in for com.jidesoft.combobox.CheckBoxListExComboBox of the commercial JIDE Grids (not served): an
// ExComboBox whose value is an Object[] chosen by check boxes (jide-oss CheckBoxList) in the popup.
package com.jidesoft.combobox;

import com.jidesoft.swing.CheckBoxList;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheckBoxListExComboBox extends ExComboBox {
    public CheckBoxListExComboBox(ComboBoxModel model, Class<?> type) {
        super(model, type);
        setSelectedItem(new Object[0], false);
    }

    @Override
    public Object[] getSelectedObjects() {
        Object selected = getSelectedItem();
        return selected instanceof Object[] array ? array : new Object[0];
    }

    @Override
    public String itemToText(Object item) {
        if (item instanceof Object[] array) {
            List<String> texts = new ArrayList<>();
            for (Object o : array) {
                texts.add(super.itemToText(o));
            }
            return String.join(", ", texts);
        }
        return super.itemToText(item);
    }

    @Override
    public Object itemFromText(String text) {
        List<Object> values = new ArrayList<>();
        for (String part : text.split(",")) {
            if (!part.isBlank()) {
                values.add(super.itemFromText(part.trim()));
            }
        }
        return values.toArray();
    }

    @Override
    protected boolean equals(Object obj1, Object obj2) {
        return obj1 instanceof Object[] a && obj2 instanceof Object[] b ? Arrays.equals(a, b) : super.equals(obj1, obj2);
    }

    @Override
    public PopupPanel createPopupComponent() {
        ComboBoxModel<?> model = getModel();
        Object[] values = new Object[model.getSize()];
        for (int i = 0; i < values.length; i++) {
            values[i] = model.getElementAt(i);
        }
        CheckBoxList list = new CheckBoxList(values);
        list.setCellRenderer(getRenderer());
        list.addCheckBoxListSelectedValues(getSelectedObjects());
        PopupPanel panel = new PopupPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> panel.setSelectedObject(list.getCheckBoxListSelectedValues()));
        panel.add(ok, BorderLayout.SOUTH);
        return panel;
    }
}
