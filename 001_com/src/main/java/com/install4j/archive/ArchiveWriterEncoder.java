package com.install4j.archive;

import com.welneria.internal.util.ProgressCalculator;
import com.install4j.stream.ArchiveEntry;

import java.io.IOException;

/**
 * A {@link ByteEncoder} over an archive writer that is not one (a package builder): entries,
 * entry hooks, the fixed time, progress and finishing go to the wrapped writer, which writes the
 * media file when finished.
 */
public class ArchiveWriterEncoder extends ByteEncoder {
    private final ArchiveWriter writer;

    public ArchiveWriterEncoder(ArchiveWriter writer) {
        super(null, null, null);
        this.writer = writer;
    }

    public ArchiveWriter getWriter() {
        return writer;
    }

    @Override
    public boolean addEntry(ArchiveEntry entry) throws IOException, InterruptedException {
        // kept here as well, so the entries of the archive can be looked up
        boolean added = writer.addEntry(entry);
        if (added) {
            getEntries().add(entry);
        }
        return added;
    }

    @Override
    public void setOptions(ArchiveEntryHooks.EntryProcessor entryProcessor) {
        writer.setOptions(entryProcessor);
    }

    @Override
    public void setFixedTime(long fixedTime) {
        super.setFixedTime(fixedTime);
        writer.setFixedTime(fixedTime);
    }

    @Override
    public void setProgressHelper(ProgressCalculator progressHelper) {
        writer.setProgressHelper(progressHelper);
    }

    @Override
    public long getTotalSize() {
        return writer.getTotalSize();
    }

    @Override
    public void finish() throws IOException, InterruptedException {
        super.finish();
        writer.finish();
    }
}
