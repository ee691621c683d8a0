package com.install4j.api.context;

/**
 * Information on a file that the installer installs.
 */
public class FileInfo {
}
