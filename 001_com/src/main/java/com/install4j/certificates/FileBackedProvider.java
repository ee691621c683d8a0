/*
 * A certificate source tied to a file. At construction it records the file's length and CRC32, so
 * later builds can tell whether the file has changed since it was read. It always reports the
 * shared PROVIDER.
 */
package com.install4j.certificates;

import com.welneria.internal.io.ExcludeMatcher;

import java.io.File;
import java.io.IOException;
import java.security.Provider;
import java.util.zip.CRC32;

public abstract class FileBackedProvider extends CertificateSource {
    protected File file;
    /**
     * Taken once at construction and never refreshed, so isUnchanged always compares against the
     * original contents.
     */
    private FileChecksum checksum;

    protected FileBackedProvider(File file) throws IOException {
        this.file = file;
        this.checksum = new FileChecksum(file);
    }

    public File getFile() {
        return file;
    }

    public boolean isUnchanged(File file) throws IOException {
        return checksum.matches(file);
    }

    @Override
    public String describe() {
        // String.valueOf turns a null file into "null" instead of throwing.
        return String.valueOf(getFile());
    }

    @Override
    public Provider getProvider() {
        return PROVIDER;
    }

    public static class FileChecksum {
        private int length;
        private long crc;

        public FileChecksum(File file) throws IOException {
            // A path that is not a regular file leaves length and crc at 0.
            if (file.isFile()) {
                byte[] contents = ExcludeMatcher.readBytes(file);
                length = contents.length;
                CRC32 crc32 = new CRC32();
                crc32.update(contents);
                crc = crc32.getValue();
            }
        }

        public boolean matches(File file) throws IOException {
            if (file.isFile()) {
                byte[] contents = ExcludeMatcher.readBytes(file);
                // Lengths are compared first, so the CRC is computed only when the sizes agree.
                if (length != contents.length) {
                    return false;
                } else {
                    CRC32 crc32 = new CRC32();
                    crc32.update(contents);
                    return crc == crc32.getValue();
                }
            } else {
                // A missing file matches only a snapshot with length 0 and crc 0. The CRC32 of
                // empty input is 0, so an empty file that was later deleted also matches.
                return length == 0 && crc == 0;
            }
        }
    }
}
