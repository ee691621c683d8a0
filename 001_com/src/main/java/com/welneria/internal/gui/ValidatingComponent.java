package com.welneria.internal.gui;

/**
 * A component whose value is checked by a validator before it is taken.
 */
public interface ValidatingComponent {

    interface Validator {
        /** False rejects the value; the validator tells the user why. */
        boolean validate(ValidatingComponent component, String displayName, Object value);
    }
}
