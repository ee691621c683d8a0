package com.install4j.cpio;

import com.install4j.stream.ArchiveEntry;

import java.io.File;
import java.util.SortedSet;

/**
 * The sorted entries of an archive whose file list goes into an RPM header.
 */
public interface EntryIndex {
    SortedSet<ArchiveEntry> getEntries();

    /**
     * The time stamped on a file of the package, in milliseconds.
     */
    default long getModificationTime(File file) {
        return file.lastModified();
    }
}
