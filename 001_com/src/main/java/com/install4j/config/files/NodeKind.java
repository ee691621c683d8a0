package com.install4j.config.files;

/**
 * The kind of a node in the installation directory tree: a regular file or directory, or the
 * executable of a launcher or of an installer application.
 */
public enum NodeKind {
    REGULAR,
    LAUNCHER,
    INSTALLER_APPLICATION
}
