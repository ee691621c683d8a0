package com.install4j.archive;

import com.install4j.compiler.files.FileType;
import com.install4j.stream.FileArchiveEntry;

import java.io.File;

/**
 * A file or folder entry of an archive being written (the media compilers' name for
 * {@link FileArchiveEntry}).
 */
public class IconFile extends FileArchiveEntry {
    private boolean headerMatched;

    public IconFile(String name, int mode, File file) {
        super(name, mode, file);
    }

    public IconFile(String name, File file) {
        super(name, file);
    }

    public IconFile(String name, FileType type, File file) {
        super(name, type.getMode(), file);
    }

    /**
     * Set for a top-level file of a DMG whose content starts with the header of a Finder alias;
     * the DMG writer gives it the Finder info of an alias.
     */
    public void setHeaderMatched(boolean headerMatched) {
        this.headerMatched = headerMatched;
    }

    public boolean isHeaderMatched() {
        return headerMatched;
    }
}
