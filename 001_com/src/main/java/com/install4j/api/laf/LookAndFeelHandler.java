package com.install4j.api.laf;

/**
 * Installs a custom look and feel in the installer.
 */
public interface LookAndFeelHandler {
    void applyLookAndFeel(boolean darkDesktop);
}
