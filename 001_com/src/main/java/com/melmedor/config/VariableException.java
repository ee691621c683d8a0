package com.melmedor.config;

/** A compiler variable could not be resolved. */
public class VariableException extends Exception {
    public VariableException(String message) {
        super(message);
    }
}
