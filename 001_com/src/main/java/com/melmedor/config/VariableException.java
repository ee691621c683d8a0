package com.melmedor.config;

import com.melmedor.launcher.BuildException;

/** A compiler variable could not be resolved. */
public class VariableException extends BuildException {
    public VariableException(String message) {
        super(message);
    }
}
