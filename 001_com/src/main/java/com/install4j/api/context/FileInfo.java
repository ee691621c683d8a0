package com.install4j.api.context;

/**
 * Information on a file that the installer installs: its path relative to the installation
 * directory and its size.
 */
public class FileInfo {
    private final String relativePath;
    private final long size;

    public FileInfo(String relativePath, long size) {
        this.relativePath = relativePath;
        this.size = size;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public long getSize() {
        return size;
    }
}
