/*
 * Swing JTextField whose constructors only pass their arguments to the JTextField constructors of
 * the same shape.
 */
package com.welneria.internal.gui.text;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * A plain text field for editors, such as table cell editors.
 */
public class BasicTextField extends JTextField {
    public BasicTextField() {
        // Delegates with an empty string, so the field starts with empty text.
        this("");
    }

    public BasicTextField(String text) {
        super(text);
    }

    public BasicTextField(int columns) {
        super(columns);
    }

    public BasicTextField(String text, int columns) {
        super(text, columns);
    }

    public BasicTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
    }
}
