package com.welneria.internal.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/** Asks a listener to validate a text field's text whenever the field loses focus. */
public class FieldValidator {

    public interface Listener {
        /** arg is the field's text; message describes what is checked. */
        boolean validate(FieldValidator validator, String message, Object arg);
    }

    private final JTextComponent field;
    private final String message;
    private final Listener listener;

    public FieldValidator(JTextComponent field, String message, Listener listener) {
        this.field = field;
        this.message = message;
        this.listener = listener;
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    validate();
                }
            }
        });
    }

    public JTextComponent getField() {
        return field;
    }

    public boolean validate() {
        return listener.validate(this, message, field.getText());
    }
}
