package com.melmedor.config;

/** The kind of Windows executable a launcher is built as. */
public enum ExecutableType {
    GUI("GUI application"),
    CONSOLE("Console application"),
    SERVICE("Service"),
    INSTALLER("Installer");

    private final String description;

    ExecutableType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
