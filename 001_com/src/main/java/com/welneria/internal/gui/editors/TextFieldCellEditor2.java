package com.welneria.internal.gui.editors;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text cell editor whose field can be placed in a panel together with buttons.
 */
public class TextFieldCellEditor2 extends DefaultCellEditor {
    public TextFieldCellEditor2() {
        super(new JTextField());
        setClickCountToStart(1);
    }

    public JTextField getTextField() {
        return (JTextField)getComponent();
    }

    /** A panel with the editor component in its center, to add buttons around it. */
    protected JPanel wrapInPanel(Component editorComponent) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(editorComponent, BorderLayout.CENTER);
        return panel;
    }
}
