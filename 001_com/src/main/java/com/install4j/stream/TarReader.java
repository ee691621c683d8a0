/*
 * Unpacks a gzip-compressed tar file into temporary files and passes the results as entries to an
 * EntrySink, with names mapped and prefixed. Each tar entry's name is normalized to the given
 * separator and passed through the NameMapper, where a null result means the entry is not added.
 * The optional TarEntryHandler still sees matching entries whether or not they are added. Regular
 * file content is copied to numbered temp files in tempDir, and progress is computed from the
 * compressed bytes read from the tar file. Helpers also write zero padding to outputs.
 */
package com.install4j.stream;

import com.welneria.internal.io.CountingInputStream;
import com.welneria.internal.io.ProgressSource;
import com.welneria.internal.io.StreamUtil;
import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.PathUtil;
import com.melmedor.ProgressListener;
import com.melmedor.core.NameCheckException;

import java.io.BufferedInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public abstract class TarReader {
    /**
     * Only ever read, so it always holds zeros; writeZeros writes in chunks of its 16 KiB length.
     */
    private static final byte[] ZERO_BUFFER = new byte[16 * 1024];
    /**
     * Prefix of the temp file names; combined with a running index these become i4jtar_0, i4jtar_1
     * and so on in tempDir.
     */
    private static final String TRAILER_PREFIX = "i4jtar_";

    public interface NameMapper {
        public NameMapper IDENTITY = s -> s;
        /**
         * Returns the name to use, or null to leave the entry out of the sink; throwing
         * NameCheckException aborts the whole extraction.
         */
        public String check(String name) throws NameCheckException;
    }

    /**
     * The handler gets the normalized name from before mapping and prefixing, plus the extracted
     * file (tempDir for directories, null for symlinks) and the symlink target or null.
     */
    public interface TarEntryHandler {
        boolean matches(String name);
        void handle(String name, File file, String linkName) throws IOException;
    }

    /**
     * Progress is the share of the tar file consumed, taken from the counting stream rather than
     * from numBytes, so it reflects position in the compressed file.
     */
    private static class TarProgressListener implements ProgressSource.Listener {
        private ProgressCalculator progressHelper;
        private ProgressListener listener;
        private EntrySink.Cancellation cancellation;
        private long totalSize;
        private CountingInputStream input;

        public TarProgressListener(ProgressCalculator progressHelper, ProgressListener listener, EntrySink.Cancellation cancellation, long totalSize, CountingInputStream input) {
            this.progressHelper = progressHelper;
            this.listener = listener;
            this.cancellation = cancellation;
            this.totalSize = totalSize;
            this.input = input;
        }

        @Override
        public void progressPerformed(long numBytes) throws InterruptedException {
            // For example, 3 MB read from a 12 MB file gives 0.25 before the calculator.
            // Cancellation is checked after each report and raised as InterruptedException, which
            // ends the copy.
            listener.reportProgress(null, progressHelper.calculate((float) input.getCount() / totalSize));
            if (cancellation != null && cancellation.isCanceled())
                throw new InterruptedException();
        }
    }

    public static void extractTo(EntrySink writer, File tarFile, String entryPrefix, File tempDir, char separatorChar,
                                 ProgressCalculator progressHelper, ProgressListener listener, EntrySink.Cancellation cancellation,
                                 NameMapper nameMapper, TarEntryHandler entryHandler, int fileAttributesOr) throws IOException, InterruptedException, NameCheckException {
        // The counter sits below the buffering and gzip layers, so it counts compressed bytes read
        // from disk, which can run ahead of what tar has consumed.
        try (CountingInputStream fIn = new CountingInputStream(new FileInputStream(tarFile));
             TarArchiveInputStream tarIn = new TarArchiveInputStream(new GZIPInputStream(new BufferedInputStream(fIn)))) {
            TarProgressListener tarProgressListener = new TarProgressListener(progressHelper, listener, cancellation, tarFile.length(), fIn);
            // Incremented only when content is copied, so temp names stay unique within one call.
            int index = 0;

            TarArchiveEntry tarEntry;
            while ((tarEntry = tarIn.getNextEntry()) != null) {
                String name = normalizeSeparators(tarEntry.getName(), separatorChar);
                // The match is decided on the unmapped name, so a handler can see entries that the
                // mapper drops.
                boolean handled = entryHandler != null && entryHandler.matches(name);
                String checked = nameMapper.check(name);

                String linkName = tarEntry.isSymbolicLink() ? tarEntry.getLinkName() : null;
                if (checked != null) {
                    String entryName = normalizeSeparators(entryPrefix + checked, separatorChar);

                    listener.verbose("adding " + PathUtil.formatPath(entryName));
                    ArchiveEntry entry;
                    File fileToAdd = null;
                    if (tarEntry.isSymbolicLink()) {
                        // Only permission bits survive after OR-ing in the extra attributes: 0644
                        // | 0111 gives 0755, and type and higher bits are dropped.
                        entry = new SymlinkArchiveEntry(entryName, (tarEntry.getMode() | fileAttributesOr) & 0777, linkName);
                    } else {
                        if (tarEntry.isDirectory()) {
                            // Directories use tempDir itself as their file, so the sink sees an
                            // existing directory; CpioWriter, for example, writes a directory
                            // entry for it.
                            fileToAdd = tempDir;
                        } else {
                            fileToAdd = new File(tempDir, TRAILER_PREFIX + index++);
                            try (OutputStream fOut = new FileOutputStream(fileToAdd)) {
                                // Copies only this entry's content, because TarArchiveInputStream
                                // stops reading at the entry boundary.
                                StreamUtil.copy(tarIn, fOut, tarProgressListener);
                            }
                        }
                        entry = new FileArchiveEntry(entryName, (tarEntry.getMode() | fileAttributesOr) & 0777, fileToAdd);
                    }
                    // The handler runs before the entry is passed to the sink.
                    if (handled) {
                        entryHandler.handle(name, fileToAdd, linkName);
                    }
                    writer.addEntry(entry);
                } else if (handled) {
                    File fileToAdd = null;
                    if (tarEntry.isFile()) {
                        fileToAdd = new File(tempDir, TRAILER_PREFIX + index++);
                        try (OutputStream fOut = new FileOutputStream(fileToAdd)) {
                            StreamUtil.copy(tarIn, fOut, tarProgressListener);
                        }
                    } else if (tarEntry.isDirectory()) {
                        fileToAdd = tempDir;
                    }
                    entryHandler.handle(name, fileToAdd, linkName);
                }
            }
        }
    }

    /**
     * Both separator kinds become separatorChar; with '/' the name a\b/c becomes a/b/c.
     */
    private static String normalizeSeparators(String name, char separatorChar) {
        return name.replace('/', separatorChar).replace('\\', separatorChar);
    }

    /**
     * Writes length zero bytes in chunks of at most 16 KiB; a zero or negative length writes
     * nothing.
     */
    public static void writeZeros(DataOutput out, long length) throws IOException {
        long left = length;
        while (left > 0) {
            int toWrite = (int) Math.min(left, ZERO_BUFFER.length);
            out.write(ZERO_BUFFER, 0, toWrite);
            left -= toWrite;
        }
    }

    /**
     * Same loop for an OutputStream, which DataOutput does not cover.
     */
    public static void writeZeros(OutputStream out, long length) throws IOException {
        long left = length;
        while (left > 0) {
            int toWrite = (int) Math.min(left, ZERO_BUFFER.length);
            out.write(ZERO_BUFFER, 0, toWrite);
            left -= toWrite;
        }
    }
}
