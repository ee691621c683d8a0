package com.install4j.config.variables;

/**
 * Special values a typed variable may hold besides the values of its Java type.
 */
public enum AllowedValue {
    NULL("null"),
    EMPTY("empty");

    private final String label;

    AllowedValue(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
