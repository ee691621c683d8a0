/*
 * Collects archive entries into a sorted set and tracks progress, cancellation, timestamps and an
 * optional MD5 digest for concrete archive writers. addEntry keeps each new entry once, runs the
 * optional processor on file entries and adds their size to the total. Subclasses then write
 * content through wrapOutput or call addProgress, which turns bytes done into percentages for the
 * listener. wrapInput resets the digest and attaches it to one entry's content stream, and
 * writeDigest then hands the hash and the entry name to the digest consumer, so the two calls go
 * in pairs per entry. Listener calls are forwarded only while a listener is set.
 */
package com.install4j.stream;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.MessageEvent;
import com.melmedor.ProgressListener;
import com.install4j.archive.ArchiveEntryHooks;
import com.install4j.archive.ArchiveWriter;
import com.install4j.archive.IconFile;
import com.install4j.compiler.build.FileTreeEntry;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractArchiveStream implements ProgressListener, ArchiveWriter {

    /**
     * Callback run on each file entry as it is added; when called from addEntry the file tree
     * entry argument is null.
     */
    public interface EntryProcessor {
        void process(FileArchiveEntry entry, FileTreeEntry fileTreeEntry) throws IOException, InterruptedException;
    }

    protected ProgressCalculator progressHelper;
    protected Cancellation cancellation;
    protected ProgressListener listener;

    private long totalSize;
    private long bytesDone;
    private long lastPercent;
    private boolean finished = false;
    /**
     * Ordered by the entries' natural ordering, so addEntry rejects an entry that compares equal
     * to one already present, and getEntries iterates in this order rather than in insertion
     * order.
     */
    private SortedSet<ArchiveEntry> entries = new TreeSet<>();
    private BiConsumer<byte[], String> digestConsumer;
    /**
     * Null unless a digest was requested and MD5 was available; wrapInput and writeDigest do
     * nothing while it is null.
     */
    protected MessageDigest digest;
    /**
     * Zero means no fixed time is set, so file modification times or the current time are used
     * instead.
     */
    private long fixedTime;
    private EntryProcessor processor;

    public AbstractArchiveStream(ProgressCalculator progressHelper, Cancellation cancellation, ProgressListener listener) {
        this(progressHelper, cancellation, listener, false);
    }

    public AbstractArchiveStream(ProgressCalculator progressHelper, Cancellation cancellation, ProgressListener listener, boolean generateDigest) {
        this.progressHelper = progressHelper;
        this.cancellation = cancellation;
        this.listener = listener;
        if (generateDigest) {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDigestConsumer(BiConsumer<byte[], String> digestConsumer) {
        this.digestConsumer = digestConsumer;
    }

    public void setProcessor(EntryProcessor processor) {
        this.processor = processor;
    }

    public EntryProcessor getProcessor() {
        return processor;
    }

    /**
     * Adapts the hooks processor so that only entries that are IconFile instances reach it and all
     * others are skipped; a null argument clears the processor.
     */
    @Override
    public void setOptions(ArchiveEntryHooks.EntryProcessor entryProcessor) {
        setProcessor(entryProcessor == null ? null : (entry, fileTreeEntry) -> {
            if (entry instanceof IconFile iconFile) {
                entryProcessor.process(iconFile, null);
            }
        });
    }

    public void setFixedTime(long fixedTime) {
        this.fixedTime = fixedTime;
    }

    /**
     * A fixed time wins over the file's own time, and with neither the result is 0;
     * File.lastModified also gives 0 for a file that does not exist.
     */
    public final long resolveTime(File file) {
        long time = 0;
        if (fixedTime != 0) {
            time = fixedTime;
        } else if (file != null) {
            time = file.lastModified();
        }
        return time;
    }

    /**
     * The fixed time when one is set, else the current time, for entries with no file of their own.
     */
    protected long fixedTimeOrNow() {
        return fixedTime != 0 ? fixedTime : System.currentTimeMillis();
    }

    protected long getFixedTime() {
        return fixedTime;
    }

    @Override
    public void setProgressHelper(ProgressCalculator progressHelper) {
        this.progressHelper = progressHelper;
    }

    /**
     * Only newly added file entries go through the processor and count toward the total size;
     * symlinks and rejected duplicates add nothing.
     */
    @Override
    public boolean addEntry(ArchiveEntry entry) throws IOException, InterruptedException {
        boolean added = entries.add(entry);
        if (added) {
            if (entry instanceof FileArchiveEntry fileArchiveEntry) {
                if (processor != null) {
                    processor.process(fileArchiveEntry, null);
                }
                addSize(fileArchiveEntry);
            }
        }
        return added;
    }

    /**
     * The total built here is the denominator that addProgress uses for its percentages.
     */
    protected void addSize(FileArchiveEntry fileArchiveEntry) {
        totalSize += fileArchiveEntry.getSize();
    }

    protected final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * CanceledException is unchecked, so addProgress can stop a write midway without declaring it.
     */
    public void checkCancelled() {
        if (isCanceled())
            throw new CanceledException();
    }

    public boolean isCanceled() {
        if (cancellation != null)
            return cancellation.isCanceled();
        return false;
    }

    @Override
    public void reportMessage(MessageEvent ev) {
        if (listener != null)
            listener.reportMessage(ev);
    }

    @Override
    public void reportProgress(String text, float percent) {
        if (listener != null)
            listener.reportProgress(text, percent);
    }

    @Override
    public void logVerbose(String message) {
        if (listener != null)
            listener.logVerbose(message);
    }

    @Override
    public void logMessage(String message) {
        if (listener != null)
            listener.logMessage(message);
    }

    @Override
    public void onDone() {
        if (listener != null)
            listener.onDone();
    }

    @Override
    public void setStep(int step) {
        if (listener != null)
            listener.setStep(step);
    }

    /**
     * Each byte counts as progress before it is forwarded, so a cancellation stops the write
     * before those bytes reach the target.
     */
    public OutputStream wrapOutput(OutputStream out) {
        return new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                addProgress(1);
                out.write(b);
            }

            @Override
            public void write(@NotNull byte[] buf, int off, int len) throws IOException {
                addProgress(len);
                out.write(buf, off, len);
            }
        };
    }

    /**
     * Cancellation is checked on every call, even when there is no listener. The percent is
     * truncated and the listener is called only when it changes: with a total of 10000, 2500 bytes
     * gives 25, and later calls up to 2599 report nothing.
     */
    public void addProgress(long count) {
        checkCancelled();
        bytesDone += count;

        // Nothing is reported for an archive without file contents (a total size of 0).
        if (progressHelper != null && listener != null && totalSize > 0) {
            long percent = 100 * bytesDone / totalSize;
            if (percent != lastPercent) {
                lastPercent = percent;
                // The calculator receives the unrounded fraction, for example 0.25, not the whole
                // percent.
                float rawPct = (float) bytesDone / totalSize;
                listener.reportProgress(null, progressHelper.calculate(rawPct));
            }
        }
    }

    /**
     * Marks the stream finished; a second call throws RuntimeException.
     */
    @Override
    public void finish() throws IOException, InterruptedException {
        if (finished)
            throw new RuntimeException("already finished");
        finished = true;
    }

    /**
     * The bytes written to the archive so far.
     */
    public long getBytesWritten() {
        return bytesDone;
    }

    public final SortedSet<ArchiveEntry> getEntries() {
        return entries;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first, with masking removing sign
     * extension: -1 gives "ff" and 10 gives "0a".
     */
    public static String toHex(byte[] data) {
        StringBuilder dataString = new StringBuilder();
        for (byte dataByte : data) {
            dataString.append(Integer.toHexString((dataByte >> 4) & 0xf));
            dataString.append(Integer.toHexString((dataByte) & 0xf));
        }
        return dataString.toString();
    }

    /**
     * digest.digest() also resets the digest. A leading slash is dropped from the name, so
     * "/bin/run" is reported as "bin/run".
     */
    protected void writeDigest(FileArchiveEntry entry) {
        if (digest != null) {
            String name = entry.getName();
            if (name.startsWith("/")) {
                name = name.substring(1);
            }
            // Read once into a local so that the null check and the call use the same consumer.
            BiConsumer<byte[], String> digestConsumer = this.digestConsumer;
            if (digestConsumer != null) {
                digestConsumer.accept(digest.digest(), name);
            }
        }
    }

    protected InputStream wrapInput(InputStream in) {
        if (digest != null) {
            // Reset so that bytes left from an earlier entry do not enter this entry's hash.
            digest.reset();
            in = new DigestInputStream(in, digest);
        }
        return in;
    }

    /**
     * Linear scan by exact name, independent of the set's ordering; returns the first match in
     * sorted order, or null.
     */
    @Nullable
    public ArchiveEntry findEntry(String name) {
        return entries.stream().filter(entry -> entry.getName().equals(name)).findFirst().orElse(null);
    }
}
