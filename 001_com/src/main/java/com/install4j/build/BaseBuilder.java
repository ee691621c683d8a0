/*
 * Collects archive entries into a name-sorted map of payload entries, then runs build when the
 * archive is finished; in build, processEntry decides for each entry whether it stays. Subclasses
 * share wrapProgress, which reports the bytes written against the total size of the collected
 * files.
 */
package com.install4j.build;

import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;
import com.melmedor.BuildLogger;
import com.install4j.archive.ArchiveEntryHooks;
import com.install4j.archive.ArchiveWriter;
import com.install4j.archive.IconFile;
import com.install4j.pkg.ProgressOutputStream;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.SymlinkArchiveEntry;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the builders that write a package file from the entries of an archive: the entries are
 * collected as payload entries in path order, so a folder comes before its contents, and the
 * package is built when the archive is finished.
 */
public abstract class BaseBuilder implements ArchiveWriter {
    private ProgressRange progressRange;
    protected final TaskMonitor.Cancellation options;
    protected final BuildLogger logger;
    /**
     * Keyed by the normalized name without trailing slashes; the TreeMap keeps names sorted, so
     * "app" comes before "app/lib".
     */
    private final Map<String, PayloadEntry> entries = new TreeMap<>();
    private OutputStream progressTarget;
    private OutputStream progressStream;
    private ArchiveEntryHooks.EntryProcessor entryProcessor;
    /**
     * Zero means no fixed time: a file entry then takes its file's modification time, and a link
     * takes the current time.
     */
    private long fixedTime;

    protected BaseBuilder(ProgressRange progressRange, TaskMonitor.Cancellation options, BuildLogger logger) {
        this.progressRange = progressRange;
        this.options = options;
        this.logger = logger;
    }

    @Override
    public void setOptions(ArchiveEntryHooks.EntryProcessor entryProcessor) {
        this.entryProcessor = entryProcessor;
    }

    @Override
    public void setFixedTime(long fixedTime) {
        this.fixedTime = fixedTime;
    }

    @Override
    public boolean addEntry(ArchiveEntry archiveEntry) throws IOException, InterruptedException {
        archiveEntry.normalize();
        String name = archiveEntry.getName();
        // "app/lib/" and "app/lib" become the same key, so a folder added with and without a slash
        // is stored once.
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        // An empty name, such as the root "/" after stripping, is refused, and so is a later
        // duplicate; the first entry for a name is kept.
        if (name.isEmpty() || entries.containsKey(name)) {
            return false;
        }
        PayloadEntry entry;
        if (archiveEntry instanceof SymlinkArchiveEntry link) {
            entry = new ContentEntry(name, archiveEntry.getMode(), fixedTime != 0 ? fixedTime : System.currentTimeMillis(), link.getTarget());
        } else if (archiveEntry instanceof FileArchiveEntry fileEntry) {
            if (entryProcessor != null && fileEntry instanceof IconFile iconFile) {
                entryProcessor.process(iconFile, null);
            }
            File file = fileEntry.getFile();
            entry = new FileEntry(name, archiveEntry.getMode(), fixedTime != 0 ? fixedTime : file.lastModified(), file);
        } else {
            return false;
        }
        entries.put(name, entry);
        return true;
    }

    @Override
    public void setProgressHelper(ProgressCalculator progressHelper) {
        progressRange = progressHelper;
    }

    @Override
    public long getTotalSize() {
        long totalSize = 0;
        for (PayloadEntry entry : getEntries()) {
            // Only existing regular files count; directories, links and missing files add nothing.
            if (entry instanceof FileEntry fileEntry && fileEntry.getFile().isFile()) {
                totalSize += fileEntry.getFile().length();
            }
        }
        return totalSize;
    }

    @Override
    public void finish() throws IOException, InterruptedException {
        build();
    }

    public List<PayloadEntry> getEntries() {
        return new ArrayList<>(entries.values());
    }

    public boolean processEntry(PayloadEntry entry) throws IOException, InterruptedException {
        // Checked once per entry during build, so a cancel stops the build at the next entry by
        // throwing InterruptedException.
        if (options != null && options.isCanceled()) {
            throw new InterruptedException();
        }
        return true;
    }

    public void build() throws IOException, InterruptedException {
        // Iterates over the copy that getEntries returns, so removing an entry from the map inside
        // the loop is allowed; any entry for which processEntry returns false leaves the payload.
        for (PayloadEntry entry : getEntries()) {
            if (!processEntry(entry)) {
                entries.remove(entry.getName());
            }
        }
    }

    protected void info(String message) {
        logger.info(message);
    }

    protected OutputStream wrapProgress(OutputStream out) {
        // A progress stream is made once per target and reused while the same stream is passed, so
        // a range set through setProgressHelper only takes effect with the next new target. The
        // total is at least 1, so a payload of only directories and links still has a positive
        // total.
        if (out != progressTarget) {
            progressTarget = out;
            progressStream = new ProgressOutputStream(out, progressRange, options, logger, Math.max(1, getTotalSize()));
        }
        return progressStream;
    }
}
