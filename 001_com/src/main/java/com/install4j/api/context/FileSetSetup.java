package com.install4j.api.context;

/**
 * A file set of the installer and whether it is installed.
 */
public interface FileSetSetup {
}
