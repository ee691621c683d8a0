/*
 * Text field whose constructors pass their arguments on to the matching BasicTextField
 * constructors.
 */
package com.welneria.internal.gui.text;

import javax.swing.text.Document;

/**
 * A text field used as a cell editor.
 */
public class EditorTextField extends BasicTextField {
    /**
     * Implicitly calls BasicTextField(), which passes an empty string, so the field starts empty.
     */
    public EditorTextField() {
    }

    public EditorTextField(String text) {
        super(text);
    }

    public EditorTextField(int columns) {
        super(columns);
    }

    public EditorTextField(String text, int columns) {
        super(text, columns);
    }

    public EditorTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
    }
}
