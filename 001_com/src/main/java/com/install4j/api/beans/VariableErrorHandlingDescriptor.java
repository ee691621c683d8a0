package com.install4j.api.beans;

/**
 * How undefined variables are treated when variables are replaced in a text.
 */
public class VariableErrorHandlingDescriptor {
    private final boolean failOnUndefined;

    public VariableErrorHandlingDescriptor(boolean failOnUndefined) {
        this.failOnUndefined = failOnUndefined;
    }

    public boolean isFailOnUndefined() {
        return failOnUndefined;
    }
}
