package com.install4j.api.context;

/**
 * An installation component and whether the user selected it.
 */
public interface InstallationComponentSetup {
}
