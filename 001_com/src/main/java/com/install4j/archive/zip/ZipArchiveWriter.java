/*
 * Wraps a ZipOutputStream that is opened in the constructor. addDirectory and addFile each check
 * for cancellation and then write one complete entry. finish closes the stream, which also writes
 * the ZIP central directory, so the file is incomplete until finish is called.
 */
package com.install4j.archive.zip;

import com.melmedor.BuildLogger;
import com.melmedor.ProgressListener;
import com.install4j.archive.ArchiveTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a ZIP (or JAR) file entry by entry with the given Deflater level (0 stores). Entry times
 * are the files' modification times unless a fixed time (not 0) is given. Each added entry is
 * reported to the progress listener, or to the logger without one; both may be null.
 */
public class ZipArchiveWriter {
    private final ZipOutputStream out;
    private final long fixedTime;
    private final ArchiveTask.CancelCheck cancelCheck;
    private final BuildLogger logger;
    private final ProgressListener progressListener;
    private int entryCount;

    public ZipArchiveWriter(File file, int compressionLevel, long fixedTime, ArchiveTask.CancelCheck cancelCheck, BuildLogger logger, ProgressListener progressListener) throws IOException {
        this.out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        // The Deflater level must be from 0 to 9 or -1, or setLevel throws
        // IllegalArgumentException.
        this.out.setLevel(compressionLevel);
        this.fixedTime = fixedTime;
        this.cancelCheck = cancelCheck;
        this.logger = logger;
        this.progressListener = progressListener;
    }

    public void addDirectory(String name, File dir) throws IOException, InterruptedException {
        checkCancelled();
        // ZIP marks a directory entry by a trailing slash, so "docs" becomes "docs/".
        ZipEntry entry = new ZipEntry(name.endsWith("/") ? name : name + "/");
        entry.setTime(fixedTime != 0 ? fixedTime : dir.lastModified());
        out.putNextEntry(entry);
        out.closeEntry();
        entryCount++;
    }

    public void addFile(String name, File file) throws IOException, InterruptedException {
        checkCancelled();
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(fixedTime != 0 ? fixedTime : file.lastModified());
        out.putNextEntry(entry);
        // Streams the whole file into the open entry, and its size and CRC are recorded when the
        // entry is closed.
        Files.copy(file.toPath(), out);
        out.closeEntry();
        entryCount++;
        if (progressListener != null) {
            progressListener.verbose("Added " + name);
        } else if (logger != null) {
            logger.verbose("Added " + name);
        }
    }

    public void finish() throws IOException {
        out.close();
    }

    /**
     * Counts directory and file entries alike.
     */
    public int getEntryCount() {
        return entryCount;
    }

    /**
     * Runs before putNextEntry, so cancelling never leaves a half-written entry, although the
     * archive itself stays unfinished.
     */
    private void checkCancelled() throws InterruptedException {
        if (cancelCheck != null && cancelCheck.isCancelled()) {
            throw new InterruptedException();
        }
    }
}
