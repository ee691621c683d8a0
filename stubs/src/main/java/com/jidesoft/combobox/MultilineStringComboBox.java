// Stands in for com.jidesoft.combobox.MultilineStringComboBox of the commercial JIDE Grids (not served): a
// one-line text editor whose popup edits the whole text in a text area.
package com.jidesoft.combobox;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

public class MultilineStringComboBox extends AbstractComboBox {
    public MultilineStringComboBox() {
        setType(String.class);
        initComponent();
    }

    @Override
    public PopupPanel createPopupComponent() {
        JTextArea area = new JTextArea(getSelectedItem() == null ? "" : getSelectedItem().toString());
        PopupPanel panel = new PopupPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        JScrollPane scrollPane = new JScrollPane(area);
        scrollPane.setPreferredSize(new Dimension(Math.max(getWidth(), 250), 120));
        panel.add(scrollPane, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> panel.setSelectedObject(area.getText()));
        buttons.add(ok);
        panel.add(buttons, BorderLayout.SOUTH);
        panel.setDefaultFocusComponent(area);
        area.setEditable(isEditable());
        return panel;
    }
}
