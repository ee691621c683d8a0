package com.melmedor.expressions;

/**
 * A text with references cannot be parsed or evaluated.
 */
public class ExpressionException extends Exception {
    public ExpressionException(String message) {
        super(message);
    }

    public ExpressionException(String message, Throwable cause) {
        super(message, cause);
    }
}
