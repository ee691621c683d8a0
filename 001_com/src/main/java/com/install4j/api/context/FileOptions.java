package com.install4j.api.context;

/**
 * How a single file is installed: what happens to an existing file and when it is uninstalled.
 */
public class FileOptions {
}
