package com.welneria.internal.gui.text;

import javax.swing.JTextField;

/**
 * A plain text field for editors, such as table cell editors.
 */
public class BasicTextField extends JTextField {
    public BasicTextField() {
        this("");
    }

    public BasicTextField(String text) {
        super(text);
    }
}
