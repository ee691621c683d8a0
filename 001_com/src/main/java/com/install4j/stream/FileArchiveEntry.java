package com.install4j.stream;

import java.io.File;

/**
 * A file or folder entry whose content comes from a file on disk; a part of a file can be given
 * by offset and length (large files split into spans).
 */
public class FileArchiveEntry extends ArchiveEntry {
    private File file;
    private final boolean excluded;
    private final long offset;
    private long length;

    public FileArchiveEntry(String name, int mode, File file) {
        this(name, mode, file, false);
    }

    public FileArchiveEntry(String name, File file) {
        this(name, 0, file);
    }

    public FileArchiveEntry(String name, int mode, File file, boolean excluded) {
        super(name, mode);
        this.file = file;
        this.excluded = excluded;
        this.offset = 0;
        this.length = -1;
    }

    public FileArchiveEntry(String name, int mode, File file, long offset, long length) {
        super(name, mode);
        this.file = file;
        this.excluded = false;
        this.offset = offset;
        this.length = length;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isExcluded() {
        return excluded;
    }

    /**
     * Files below etc/ are configuration files that package managers keep when they were changed.
     */
    public boolean isConfigFile() {
        String name = getName().startsWith("/") ? getName().substring(1) : getName();
        return name.startsWith("etc/") && !name.endsWith("/");
    }

    public boolean isDirectory() {
        return file != null && file.isDirectory();
    }

    public long getOffset() {
        return offset;
    }

    /**
     * The number of bytes taken from the file: the whole file unless a length was set.
     */
    public long getLength() {
        if (length >= 0) {
            return length;
        }
        return file == null || file.isDirectory() ? 0 : file.length() - offset;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getSize() {
        return getLength();
    }
}
