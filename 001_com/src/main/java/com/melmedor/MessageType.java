/*
 * Severities of build messages. format adds the prefix and ANSI styling to warnings and errors,
 * and returns INFO and VERBOSE text unchanged.
 */
package com.melmedor;

public enum MessageType {
    INFO(""),
    VERBOSE(""),
    WARNING("Warning: "),
    ERROR("Error: ");

    private final String prefix;

    MessageType(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /** Warnings get their prefix and the warning style. */
    public String format(String text) {
        return this == WARNING ? AnsiFormatter.formatWarning(prefix + text)
                : this == ERROR ? AnsiFormatter.formatError(prefix + text) : text;
    }
}
