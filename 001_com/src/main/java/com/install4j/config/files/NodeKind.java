package com.install4j.config.files;

/**
 * The kind of a node in the installation directory tree: a regular file or directory, or the
 * executable of a launcher or of an installer application.
 */
public enum NodeKind {
    REGULAR(null),
    LAUNCHER("launcher"),
    INSTALLER_APPLICATION("installer application");

    private final String displayName;

    NodeKind(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Executables of launchers and installer applications show their kind next to their name.
     */
    public boolean showsKind() {
        return displayName != null;
    }

    @Override
    public String toString() {
        return displayName != null ? displayName : name();
    }
}
