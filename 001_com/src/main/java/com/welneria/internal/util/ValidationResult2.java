package com.welneria.internal.util;

/**
 * The outcome of a check: valid when there is no message; otherwise the message and the name of
 * the property (field) at fault.
 */
public class ValidationResult2 {
    private final String message;
    private final String focusField;

    public ValidationResult2(String message, String focusField) {
        this.message = message;
        this.focusField = focusField;
    }

    public boolean isValid() {
        return message == null;
    }

    public String getMessage() {
        return message;
    }

    public String getFocusField() {
        return focusField;
    }

    public String getLabel() {
        return focusField;
    }
}
