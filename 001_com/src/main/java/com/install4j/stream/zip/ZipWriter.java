/*
 * Collects entries through ByteEncoder and writes them only in finish. After the base finish, each
 * entry that passes the filter is written following a cancellation check, and closing zipOut ends
 * the archive. Names get forward slashes and lose their leading slashes. Links store their target
 * as entry data, and file contents are copied from the entry's offset for their length and then
 * passed to writeDigest.
 */
package com.install4j.stream.zip;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.ProgressListener;
import com.install4j.archive.ByteEncoder;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.EntrySink;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.SymlinkArchiveEntry;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.attribute.FileTime;
import java.util.function.Predicate;

import org.apache.commons.compress.archivers.zip.UnixStat;
import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Writes the added entries as a ZIP archive (UTF-8 names, Unix modes and symbolic links, ZIP64
 * where needed) when finished; entries the filter rejects are left out.
 */
public class ZipWriter extends ByteEncoder {
    private final ZipArchiveOutputStream zipOut;
    private final Predicate<ArchiveEntry> filter;

    public ZipWriter(OutputStream out, Predicate<ArchiveEntry> filter, EntrySink.Cancellation cancellation, ProgressListener listener, ProgressCalculator progressCalculator) {
        super(progressCalculator, cancellation, listener);
        this.filter = filter;
        zipOut = new ZipArchiveOutputStream(wrapOutput(out));
        zipOut.setEncoding(StandardCharsets.UTF_8.name());
        zipOut.setUseZip64(Zip64Mode.AsNeeded);
    }

    @Override
    public void finish() throws IOException, InterruptedException {
        super.finish();
        for (ArchiveEntry entry : getEntries()) {
            checkCancelled();
            // A null filter keeps every entry.
            if (filter == null || filter.test(entry)) {
                writeEntry(entry);
            }
        }
        // Closing writes the central directory and closes the stream that zipOut wraps.
        zipOut.close();
    }

    private void writeEntry(ArchiveEntry entry) throws IOException {
        String name = entry.getName().replace('\\', '/');
        // All leading slashes are removed, so \bin\run becomes bin/run.
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        if (entry instanceof SymlinkArchiveEntry symlink) {
            ZipArchiveEntry zipEntry = new ZipArchiveEntry(name);
            // Unix zip tools read a link as an entry with the link type bits whose data is the
            // target path; a mode of 0 gives 0777.
            zipEntry.setUnixMode(UnixStat.LINK_FLAG | (entry.getMode() == 0 ? 0777 : entry.getMode() & 0777));
            byte[] target = symlink.getLinkTarget().getBytes(StandardCharsets.UTF_8);
            zipOut.putArchiveEntry(zipEntry);
            zipOut.write(target);
            zipOut.closeArchiveEntry();
        } else if (entry instanceof FileArchiveEntry fileEntry) {
            boolean directory = fileEntry.getFile() == null || fileEntry.getFile().isDirectory() || name.endsWith("/");
            // The trailing slash is what marks a ZIP entry as a directory.
            ZipArchiveEntry zipEntry = new ZipArchiveEntry(directory && !name.endsWith("/") ? name + "/" : name);
            int mode = entry.getMode() & 0777;
            // Zero permission bits fall back by type: a file with mode 0 gets FILE_FLAG | 0644,
            // while a directory with 0750 keeps 0750.
            zipEntry.setUnixMode((directory ? UnixStat.DIR_FLAG : UnixStat.FILE_FLAG) | (mode != 0 ? mode : directory ? 0755 : 0644));
            long time = resolveTime(fileEntry.getFile());
            zipEntry.setLastModifiedTime(FileTime.fromMillis(time == 0 ? System.currentTimeMillis() : time));
            if (!directory) {
                // Knowing the size before the local header is written lets Zip64Mode.AsNeeded
                // decide whether the entry needs ZIP64 fields.
                zipEntry.setSize(fileEntry.getLength());
            }
            zipOut.putArchiveEntry(zipEntry);
            if (!directory) {
                try (InputStream in = wrapInput(new BufferedInputStream(new FileInputStream(fileEntry.getFile())))) {
                    in.skipNBytes(fileEntry.getOffset());
                    byte[] buffer = new byte[65536];
                    long remaining = fileEntry.getLength();
                    while (remaining > 0) {
                        // At most remaining bytes are read, so the entry gets exactly the length,
                        // or a short file raises an error that names it.
                        int count = in.read(buffer, 0, (int)Math.min(buffer.length, remaining));
                        if (count < 0) {
                            throw new IOException("file shorter than expected: " + fileEntry.getFile());
                        }
                        zipOut.write(buffer, 0, count);
                        remaining -= count;
                    }
                }
                writeDigest(fileEntry);
            }
            zipOut.closeArchiveEntry();
        }
    }
}
