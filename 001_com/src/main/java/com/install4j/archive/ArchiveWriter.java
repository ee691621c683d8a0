package com.install4j.archive;

import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.EntrySink;

import java.io.IOException;

/**
 * An archive being written, as the media compilers add to it (the archive writers of the stream
 * package are ArchiveWriters).
 */
public interface ArchiveWriter extends EntrySink {

    default void add(ArchiveEntry entry) throws IOException, InterruptedException {
        addEntry(entry);
    }

    void setOptions(ArchiveEntryHooks.EntryProcessor entryProcessor);

    void setFixedTime(long fixedTime);
}
