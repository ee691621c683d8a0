package com.welneria.internal.gui;

import javax.swing.JTextField;

/** A field showing a value that is edited elsewhere (like in a dialog) when read-only. */
public class TextEditField extends JTextField {
    public TextEditField(boolean readOnly) {
        setEditable(!readOnly);
    }

    /** Shows the text from its start. */
    public void setDisplayText(String text) {
        setText(text);
        setCaretPosition(0);
    }
}
