package com.welneria.internal.gui;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/** A panel holding a single text field that fills its width. */
public class TextFieldPanel extends JPanel {
    private final JTextField textField = new JTextField();

    public TextFieldPanel(boolean editable) {
        super(new MigLayout("insets 0, fillx", "[grow, fill]"));
        setOpaque(false);
        textField.setEditable(editable);
        add(textField);
    }

    public JTextField getTextField() {
        return textField;
    }
}
