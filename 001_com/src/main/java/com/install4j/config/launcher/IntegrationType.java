package com.install4j.config.launcher;

/**
 * Whether a launcher takes part in the launcher integrations of an installer (launchers.xml):
 * the startup application, the execution of downloaded updates and the installer applications
 * integrated with launchers.
 */
public enum IntegrationType {
    /**
     * The launcher takes part as its settings and those of the installer applications say.
     */
    DEFAULT,
    /**
     * The launcher takes no part, as the launchers the compiler makes for installer applications.
     */
    NONE
}
