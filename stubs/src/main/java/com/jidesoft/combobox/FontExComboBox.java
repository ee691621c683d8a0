// Stands in for com.jidesoft.combobox.FontExComboBox of the commercial JIDE Grids (not served): an
// ExComboBox for a Font, typed as "family, style, size" (jide-oss FontConverter); the popup lists the
// installed font families and keeps style and size.
package com.jidesoft.combobox;

import javax.swing.JList;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

public class FontExComboBox extends ExComboBox {
    public FontExComboBox() {
        setType(Font.class);
        setEditable(true);
    }

    public Font getSelectedFont() {
        return getSelectedItem() instanceof Font f ? f : null;
    }

    public void setSelectedFont(Font font) {
        setSelectedItem(font);
    }

    @Override
    public PopupPanel createPopupComponent() {
        JList<String> families = new JList<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        Font current = getSelectedFont();
        if (current != null) {
            families.setSelectedValue(current.getFamily(), true);
        }
        PopupPanel panel = new PopupPanel();
        JScrollPane scrollPane = new JScrollPane(families);
        scrollPane.setPreferredSize(new Dimension(Math.max(getWidth(), 200), 250));
        panel.add(scrollPane, BorderLayout.CENTER);
        families.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && families.getSelectedValue() != null) {
                Font base = getSelectedFont();
                panel.setSelectedObject(new Font(families.getSelectedValue(), base == null ? Font.PLAIN : base.getStyle(), base == null ? 12 : base.getSize()));
            }
        });
        return panel;
    }
}
