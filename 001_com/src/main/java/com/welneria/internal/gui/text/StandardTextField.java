package com.welneria.internal.gui.text;

import javax.swing.JTextField;

/**
 * The text field of the forms.
 */
public class StandardTextField extends JTextField {
    public StandardTextField() {
        this("");
    }

    public StandardTextField(String text) {
        super(text);
    }
}
