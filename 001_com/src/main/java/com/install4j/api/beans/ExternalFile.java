package com.install4j.api.beans;

import java.util.Objects;

/**
 * A file on the developer's machine that the compiler bundles with the installer. The path may be
 * relative to the project file and may contain compiler variables.
 */
public class ExternalFile {
    private final String path;

    public ExternalFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExternalFile && Objects.equals(path, ((ExternalFile)o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public String toString() {
        return path;
    }
}
