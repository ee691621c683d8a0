/*
 * Writes a cpio archive in the ASCII-with-checksum layout (magic 070702) from the entries the base
 * class collected, all in one pass at finish. Each entry gets a header of eight-digit hex fields
 * and a NUL-terminated name padded to 4 bytes, followed by its content padded to 4 bytes. A
 * TRAILER!!! entry closes the archive, and the whole archive is padded to a multiple of 512 bytes.
 * A counting wrapper around the target keeps bytesWritten, which drives all padding, while file
 * content also reports progress through addProgress. Each regular file is read twice, once to sum
 * and once to copy.
 */
package com.install4j.stream.cpio;

import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.StringUtil2;
import com.melmedor.ProgressListener;
import com.install4j.stream.AbstractArchiveStream;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.EntrySink;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.SymlinkArchiveEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class CpioWriter extends AbstractArchiveStream {
    private static final String MAGIC = "070702";
    private static final String TRAILER_NAME = "TRAILER!!!";
    /**
     * Type bits OR-ed into c_mode together with the entry's permission bits, for example 0100000 |
     * 0644 for a regular file.
     */
    private static final int FILE_MODE = 0100000;
    private static final int DIR_MODE = 0040000;
    private static final int LINK_MODE = 0120000;
    private static final int BLOCK_SIZE = 512;
    private static final int ALIGNMENT = 4;

    private DataOutputStream out;
    /**
     * Counts every byte passed to the buffered stream, including header fields, names and padding;
     * the base class's count covers only content reported through addProgress.
     */
    private long bytesWritten;

    public CpioWriter(OutputStream out, ProgressCalculator progressHelper, EntrySink.Cancellation cancellation, ProgressListener listener) {
        super(progressHelper, cancellation, listener);
        // Inside this anonymous class, this.out is FilterOutputStream's field (the buffered
        // stream), not CpioWriter's DataOutputStream, so each byte is counted once.
        this.out = new DataOutputStream(new FilterOutputStream(new BufferedOutputStream(out)) {
            @Override
            public void write(int b) throws IOException {
                this.out.write(b);
                bytesWritten++;
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                this.out.write(b, off, len);
                bytesWritten += len;
            }
        });
    }

    private void writeEntry(ArchiveEntry entry) throws IOException {
        writeHeader(entry);
        writeContent(entry);
    }

    @Override
    public void finish() throws IOException, InterruptedException {
        // Entries are written in sorted order. The trailer is a file entry with no file, so it
        // gets size 0, time 0, checksum 0 and FILE_MODE.
        for (ArchiveEntry entry : getEntries()) {
            writeEntry(entry);
        }
        writeEntry(new FileArchiveEntry(TRAILER_NAME, 0, null));
        // For example, with 1300 bytes so far, 1300 % 512 = 276, so 236 zeros are written to reach
        // 1536.
        pad((int) (bytesWritten % BLOCK_SIZE), BLOCK_SIZE);

        // Flushes the buffer but does not close the caller's stream.
        out.flush();
    }

    private void writeHeader(ArchiveEntry entry) throws IOException {
        long sizeBeforeHeader = bytesWritten;

        out.writeBytes(MAGIC);
        // c_ino is written as 0 for every entry.
        out.writeBytes(toHexField(0));

        long checksum = 0;
        long size = 0;
        int mode;
        long time = 0;

        if (entry instanceof FileArchiveEntry) {
            FileArchiveEntry fileArchiveEntry = (FileArchiveEntry) entry;
            File file = fileArchiveEntry.getFile();
            mode = FILE_MODE;
            // A file entry without a file, such as the trailer, keeps size, time and checksum at
            // 0.
            if (file != null) {
                checksum = fileChecksum(fileArchiveEntry);
                time = resolveTime(file);
                if (file.isDirectory()) {
                    mode = DIR_MODE;
                } else {
                    size = file.length();
                }
            }
        } else {
            SymlinkArchiveEntry symlinkArchiveEntry = (SymlinkArchiveEntry) entry;
            // For symlinks the content is the target path, so its byte sum and its UTF-8 length
            // become the checksum and size.
            checksum = nameChecksum(symlinkArchiveEntry.getLinkTarget());
            size = symlinkArchiveEntry.getLinkTarget().getBytes(StandardCharsets.UTF_8).length;
            // Symlinks take the fixed time if one is set, else the current time.
            time = fixedTimeOrNow();
            mode = LINK_MODE;
        }

        out.writeBytes(toHexField(mode | entry.getMode())); // c_mode

        out.writeBytes(toHexField(0)); // c_uid
        out.writeBytes(toHexField(0)); // c_gid
        out.writeBytes(toHexField(1)); // c_nlink
        // Milliseconds are truncated to whole seconds.
        out.writeBytes(toHexField(time / 1000)); // c_mtime
        out.writeBytes(toHexField(size)); // c_filesize
        out.writeBytes(toHexField(0)); // c_dev_maj
        out.writeBytes(toHexField(0)); // c_dev_min
        out.writeBytes(toHexField(0)); // c_rdev_maj
        out.writeBytes(toHexField(0)); // c_rdev_min
        // The name size counts the trailing NUL and the name is counted in encoded bytes, so the
        // length matches the bytes written.
        byte[] nameBytes = entry.getName().getBytes(StandardCharsets.UTF_8);
        out.writeBytes(toHexField(nameBytes.length + 1)); // c_namesize
        out.writeBytes(toHexField(checksum)); // c_chksum
        out.write(nameBytes); // c_name
        out.writeByte(0); // trailing zero
        // The fixed fields take 110 bytes, so the name "a" with its NUL makes 112 and needs no
        // padding, while "ab" makes 113 and gets 3 zeros.
        pad((int) ((bytesWritten - sizeBeforeHeader) % ALIGNMENT), ALIGNMENT);
    }

    private void writeContent(ArchiveEntry entry) throws IOException {
        long sizeBeforeContent = bytesWritten;

        if (entry instanceof SymlinkArchiveEntry) {
            SymlinkArchiveEntry symlinkArchiveEntry = (SymlinkArchiveEntry) entry;
            out.write(symlinkArchiveEntry.getLinkTarget().getBytes(StandardCharsets.UTF_8));
        } else if (entry instanceof FileArchiveEntry) {
            FileArchiveEntry fileArchiveEntry = (FileArchiveEntry) entry;
            if (fileArchiveEntry.getFile() != null && !fileArchiveEntry.getFile().isDirectory()) {
                try (InputStream in = new BufferedInputStream(new FileInputStream(fileArchiveEntry.getFile()))) {
                    long remaining = fileArchiveEntry.getFile().length();
                    byte[] buf = new byte[16 * 1024];
                    while (remaining > 0) {
                        // Each read is capped at the bytes remaining, so the copy stops at the
                        // file's length.
                        int read = in.read(buf, 0, (int) (Math.min(remaining, buf.length)));
                        out.write(buf, 0, read);
                        remaining -= read;
                        // Progress is reported per chunk, so a cancellation is noticed between
                        // chunks.
                        addProgress(read);
                    }
                }
            }
        }
        pad((int) ((bytesWritten - sizeBeforeContent) % ALIGNMENT), ALIGNMENT);
    }

    private void pad(int size, int alignTo) throws IOException {
        // For example, size 1 with alignTo 4 gives (4 - 1) % 4 = 3 zeros, and size 0 gives 4 % 4 =
        // 0.
        int toPad = (alignTo - (size % alignTo)) % alignTo;
        for (int i = 0; i < toPad; i++) {
            out.write(0);
        }
    }

    private static String toHexField(long value) {
        // Lowercase hex, left-padded with zeros to 8 characters, so 420 becomes 000001a4.
        String hexString = Long.toString(value, 16);
        return StringUtil2.padLeft(hexString, '0', 8);
    }

    /**
     * Unsigned sum of the UTF-8 bytes modulo 2^32; "ab" gives 97 + 98 = 195.
     */
    public static long nameChecksum(String name) {
        long checksum = 0;
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        for (byte aByte : bytes) {
            checksum = (checksum + (aByte & 0xff)) % 0x100000000L;
        }
        return checksum;
    }

    /**
     * The same byte sum over the file's content, read one byte at a time through a buffer; entries
     * without a file and directories give 0.
     */
    public static long fileChecksum(FileArchiveEntry fileArchiveEntry) throws IOException {
        if (fileArchiveEntry.getFile() == null || fileArchiveEntry.getFile().isDirectory())
            return 0;
        long checksum = 0;
        InputStream inputStream = new BufferedInputStream(new FileInputStream(fileArchiveEntry.getFile()));
        long fileSize = fileArchiveEntry.getFile().length();
        for (long i = 0; i < fileSize; i++) {
            checksum = (checksum + inputStream.read()) % 0x100000000L;
        }
        inputStream.close();
        return checksum;
    }

}
