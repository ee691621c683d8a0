package com.install4j.api.beans;

import java.io.File;

/**
 * A file on the developer's machine that the compiler bundles with the installer. The path may be
 * relative to the project file and may contain compiler variables, so it is resolved before use.
 */
public class ExternalFile extends File {
    public ExternalFile(String path) {
        super(path);
    }
}
