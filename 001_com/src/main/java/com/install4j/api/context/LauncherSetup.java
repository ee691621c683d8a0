package com.install4j.api.context;

/**
 * A launcher of the installed application.
 */
public interface LauncherSetup {
}
