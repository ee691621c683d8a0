package com.welneria.internal.gui;

import javax.swing.JTextField;

/**
 * A one-line text input of the forms.
 */
public class TextInput extends JTextField {
    public TextInput(int columns) {
        super(columns);
    }
}
