package com.melmedor.config;

/** How the exe maker handles the application's JAR files. */
public enum ProjectSettings {
    REGULAR("Regular mode"),
    EMBED("\"JAR in EXE\" mode");

    private final String description;

    ProjectSettings(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
