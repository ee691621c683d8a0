/*
 * Writes an installer's content file once all entries have been added through the base stream.
 * finish first builds the entry table in memory, because the file begins with the table's byte
 * length. It then writes that length, the table, and finally the bytes of each regular file, in
 * table order. The counters behind getEntryCount, getContentSize, getEntriesSize and
 * getAnnotations are only filled during finish, so they read zero before it runs.
 */
package com.install4j.archive.content;

import com.melmedor.BuildLogger;
import com.melmedor.ProgressListener;
import com.install4j.compiler.CompilerContext;
import com.install4j.stream.AbstractArchiveStream;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.SymlinkArchiveEntry;
import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The writer of an installer's content file (".dat"): the entry table (count, then name, kind,
 * mode, time and length of each entry), followed by the contents of the files in the same order.
 */
public class ContentArchive extends AbstractArchiveStream {
    private static final int KIND_FILE = 0;
    private static final int KIND_DIRECTORY = 1;
    private static final int KIND_LINK = 2;

    private final File file;
    private final int compressionThreads;
    private final int compressionLevel;
    private final boolean external;
    private long buildTime;
    private int entryCount;
    private long contentSize;
    private long entriesSize;

    public ContentArchive(File file, int compressionThreads, int compressionLevel, CompilerContext compilerContext,
                          BuildLogger logger, ProgressRange progress, boolean external) {
        super(new ProgressCalculator(0, 1, progress), compilerContext, new ProgressListener() {
            @Override
            public void reportProgress(String text, float fraction) {
                logger.logProgress(text, fraction);
            }
        });
        this.file = file;
        this.compressionThreads = compressionThreads;
        this.compressionLevel = compressionLevel;
        this.external = external;
    }

    /**
     * Zero means no fixed time, and each file's own time is resolved instead.
     */
    public void setBuildTime(long buildTime) {
        this.buildTime = buildTime;
    }

    @Override
    public void finish() throws IOException, InterruptedException {
        super.finish();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream tableOut = new DataOutputStream(table);
        tableOut.writeInt(getEntries().size());
        for (ArchiveEntry entry : getEntries()) {
            // Cancellation is checked once per entry while the table is built, before anything is
            // written to disk.
            checkCancelled();
            tableOut.writeUTF(entry.getName());
            if (entry instanceof SymlinkArchiveEntry symlink) {
                tableOut.writeByte(KIND_LINK);
                tableOut.writeInt(entry.getMode());
                // Symlinks always get buildTime, even when it is zero, because no file time is
                // resolved for them.
                tableOut.writeLong(buildTime);
                tableOut.writeUTF(symlink.getLinkTarget());
            } else if (entry instanceof FileArchiveEntry fileEntry) {
                boolean directory = isDirectory(fileEntry);
                tableOut.writeByte(directory ? KIND_DIRECTORY : KIND_FILE);
                tableOut.writeInt(entry.getMode());
                tableOut.writeLong(buildTime != 0 ? buildTime : resolveTime(fileEntry.getFile()));
                // Directories take no content bytes. For example, two files of 100 and 250 bytes
                // plus one directory give contentSize 350.
                long length = directory ? 0 : fileEntry.getLength();
                tableOut.writeLong(length);
                contentSize += length;
            }
            entryCount++;
        }
        tableOut.flush();
        // Size of the table alone, without the 4-byte length prefix written before it.
        entriesSize = table.size();

        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            // The length prefix lets a reader skip the table and reach the content section
            // directly.
            out.writeInt(table.size());
            table.writeTo(out);
            DataOutputStream contentOut = new DataOutputStream(wrapOutput(out));
            byte[] buffer = new byte[65536];
            for (ArchiveEntry entry : getEntries()) {
                // The same test as the table loop, so content blocks follow the order of the
                // non-zero lengths in the table.
                if (entry instanceof FileArchiveEntry fileEntry && !(entry instanceof SymlinkArchiveEntry) && !isDirectory(fileEntry)) {
                    try (InputStream in = wrapInput(new BufferedInputStream(new FileInputStream(fileEntry.getFile())))) {
                        // An entry can be a slice of a larger file starting at its offset;
                        // skipNBytes throws if the file ends before that offset.
                        in.skipNBytes(fileEntry.getOffset());
                        long remaining = fileEntry.getLength();
                        while (remaining > 0) {
                            // Reads at most the remaining length, so the int cast stays within
                            // 65536. A length of 150000 is read as 65536, 65536 and then 18928
                            // bytes.
                            int count = in.read(buffer, 0, (int)Math.min(buffer.length, remaining));
                            // A source file that has shrunk since its length was recorded would
                            // break the table, so the build fails instead.
                            if (count < 0) {
                                throw new IOException("file shorter than expected: " + fileEntry.getFile());
                            }
                            contentOut.write(buffer, 0, count);
                            remaining -= count;
                        }
                    }
                    // Called once per regular file, after all of its bytes have been copied.
                    writeDigest(fileEntry);
                }
            }
            contentOut.flush();
        }
    }

    /**
     * An entry counts as a directory if its name ends with a slash or backslash, if it has no
     * file, or if its file is a directory.
     */
    private static boolean isDirectory(FileArchiveEntry entry) {
        return entry.getName().endsWith("\\") || entry.getName().endsWith("/") || entry.getFile() == null || entry.getFile().isDirectory();
    }

    public int getEntryCount() {
        return entryCount;
    }

    public long getContentSize() {
        return contentSize;
    }

    /**
     * Returned as a string, although the annotations store the same number.
     */
    public String getEntriesSize() {
        return String.valueOf(entriesSize);
    }

    public int getCompressionThreads() {
        return compressionThreads;
    }

    public int getCompressionLevel() {
        return compressionLevel;
    }

    public boolean isExternal() {
        return external;
    }

    /**
     * What an external content file records about itself.
     */
    public Properties getAnnotations() {
        // Every value comes from finish, so these should be read only after it has run.
        Properties annotations = new Properties();
        annotations.setProperty("file.name", file.getName());
        annotations.setProperty("content.count", String.valueOf(entryCount));
        annotations.setProperty("content.size", String.valueOf(contentSize));
        annotations.setProperty("entries.size", String.valueOf(entriesSize));
        annotations.setProperty("build.time", String.valueOf(buildTime));
        return annotations;
    }
}
