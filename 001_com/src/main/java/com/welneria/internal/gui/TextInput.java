package com.welneria.internal.gui;

/**
 * A one-line text input of the forms.
 */
public class TextInput extends CharRangeField {
    public TextInput(int columns) {
        super(columns);
    }
}
