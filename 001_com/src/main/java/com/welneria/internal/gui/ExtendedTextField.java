package com.welneria.internal.gui;

import com.welneria.internal.gui.text.StandardTextField;

/**
 * A form text field that selects its content when it gets the focus.
 */
public class ExtendedTextField extends StandardTextField {
    public ExtendedTextField(String text) {
        super(text);
        addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent e) {
                selectAll();
            }
        });
    }
}
