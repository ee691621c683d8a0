package com.welneria.internal.gui;

import javax.swing.JTextField;

/** The plain text field of forms. */
public class BaseTextField extends JTextField {
    public BaseTextField() {
    }

    public BaseTextField(int columns) {
        super(columns);
    }
}
