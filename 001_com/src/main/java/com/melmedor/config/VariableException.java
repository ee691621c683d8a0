package com.melmedor.config;

/** A compiler variable could not be resolved. */
public class VariableException extends RuntimeException {
    public VariableException(String message) {
        super(message);
    }
}
