/*
 * Collects entries through ByteEncoder and writes them only in finish. finish runs the base finish
 * first, then writes each entry after a cancellation check, and closes the tar stream last.
 * Symbolic links become link headers. File entries become directory or file headers; file data is
 * copied from the entry's offset for its length and then handed to writeDigest. applyDefaults sets
 * the owner and the fallback mode on every header.
 */
package com.install4j.stream.tar;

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
import java.util.Date;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarConstants;

/**
 * Writes the added entries as a tar archive (POSIX long names) when finished. Files of 8 GB and
 * more need POSIX size headers; with failLargeFiles set they fail the build instead. Times are
 * whole seconds, so no POSIX time headers are written (dpkg doesn't read them).
 */
public class TarWriter extends ByteEncoder {
    private final TarArchiveOutputStream tarOut;

    public TarWriter(OutputStream out, ProgressCalculator progressCalculator, EntrySink.Cancellation cancellation, ProgressListener listener, boolean failLargeFiles) {
        super(progressCalculator, cancellation, listener);
        tarOut = new TarArchiveOutputStream(wrapOutput(out), "UTF-8");
        tarOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
        tarOut.setBigNumberMode(failLargeFiles ? TarArchiveOutputStream.BIGNUMBER_ERROR : TarArchiveOutputStream.BIGNUMBER_POSIX);
    }

    /**
     * Owner root (0/0) and, if no permission bits are set, mode 644 for files and 755 for folders.
     */
    public static void applyDefaults(TarArchiveEntry entry) {
        entry.setIds(0, 0);
        entry.setNames("root", "root");
        if ((entry.getMode() & 0777) == 0) {
            // Type bits above 0777 are kept: mode 0100000, a regular file with no permissions,
            // becomes 0100644.
            entry.setMode((entry.getMode() & ~0777) | (entry.isDirectory() ? 0755 : 0644));
        }
    }

    @Override
    public void finish() throws IOException, InterruptedException {
        super.finish();
        for (ArchiveEntry entry : getEntries()) {
            checkCancelled();
            writeEntry(entry);
        }
        // Closing writes the end-of-archive records and closes the stream that tarOut wraps.
        tarOut.close();
    }

    private void writeEntry(ArchiveEntry entry) throws IOException {
        // Only one leading slash is removed, which makes the name relative.
        String name = entry.getName().startsWith("/") ? entry.getName().substring(1) : entry.getName();
        if (entry instanceof SymlinkArchiveEntry symlink) {
            TarArchiveEntry tarEntry = new TarArchiveEntry(name, TarConstants.LF_SYMLINK);
            tarEntry.setLinkName(symlink.getLinkTarget());
            // The type bits come from DEFAULT_FILE_MODE, and a link mode of 0 becomes 0777, so
            // applyDefaults leaves it as it is.
            tarEntry.setMode(TarArchiveEntry.DEFAULT_FILE_MODE & ~0777 | (entry.getMode() == 0 ? 0777 : entry.getMode()));
            // Dividing and then multiplying by 1000 drops the milliseconds: 1234567 becomes
            // 1234000.
            tarEntry.setModTime(new Date(fixedTimeOrNow() / 1000 * 1000));
            applyDefaults(tarEntry);
            tarOut.putArchiveEntry(tarEntry);
            tarOut.closeArchiveEntry();
        } else if (entry instanceof FileArchiveEntry fileEntry) {
            // A missing file, a folder on disk or a trailing slash makes a directory entry, and
            // its name then gets a trailing slash.
            boolean directory = fileEntry.getFile() == null || fileEntry.getFile().isDirectory() || name.endsWith("/");
            TarArchiveEntry tarEntry = new TarArchiveEntry(directory && !name.endsWith("/") ? name + "/" : name, directory ? TarConstants.LF_DIR : TarConstants.LF_NORMAL);
            // Only the entry's permission bits are used; if they are 0, applyDefaults supplies 755
            // or 644.
            tarEntry.setMode((directory ? TarArchiveEntry.DEFAULT_DIR_MODE : TarArchiveEntry.DEFAULT_FILE_MODE) & ~0777 | (entry.getMode() & 0777));
            long time = resolveTime(fileEntry.getFile());
            tarEntry.setModTime(new Date((time == 0 ? System.currentTimeMillis() : time) / 1000 * 1000));
            if (!directory) {
                // Directories keep size 0, and a file's size must match the bytes that copy writes
                // before closeArchiveEntry.
                tarEntry.setSize(fileEntry.getLength());
            }
            applyDefaults(tarEntry);
            tarOut.putArchiveEntry(tarEntry);
            if (!directory) {
                try (InputStream in = wrapInput(new BufferedInputStream(new FileInputStream(fileEntry.getFile())))) {
                    // skipNBytes throws EOFException if the file is shorter than the offset.
                    in.skipNBytes(fileEntry.getOffset());
                    copy(in, fileEntry.getLength());
                }
                writeDigest(fileEntry);
            }
            tarOut.closeArchiveEntry();
        }
    }

    private void copy(InputStream in, long length) throws IOException {
        byte[] buffer = new byte[65536];
        long remaining = length;
        while (remaining > 0) {
            // It never asks for more than remaining, so at most length bytes reach the entry; a
            // stream that ends early throws.
            int count = in.read(buffer, 0, (int)Math.min(buffer.length, remaining));
            if (count < 0) {
                throw new IOException("file shorter than expected");
            }
            tarOut.write(buffer, 0, count);
            remaining -= count;
        }
    }
}
