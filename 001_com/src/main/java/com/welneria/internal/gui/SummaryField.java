package com.welneria.internal.gui;

import javax.swing.JTextField;

/** A read-only field showing a one-line summary of settings edited elsewhere. */
public class SummaryField extends JTextField {
    public SummaryField() {
        setEditable(false);
        setFocusable(false);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setCaretPosition(0);
        setToolTipText(text == null || text.isEmpty() ? null : text);
    }
}
