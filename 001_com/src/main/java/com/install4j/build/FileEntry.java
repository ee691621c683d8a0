package com.install4j.build;

import java.io.File;

/**
 * A file or directory of a package payload, taken from the file system.
 */
public class FileEntry extends PayloadEntry {
    private final File file;

    public FileEntry(String name, int mode, long timestamp, File file) {
        super(name, mode, timestamp);
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }
}
