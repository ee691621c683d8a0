/*
 * Reads the first eight bytes of a file or stream as two big-endian ints and compares the first
 * with known Mach-O magic values. For universal magic the second int, the architecture count, must
 * also be small, so Java class files are not taken for universal binaries.
 */
package com.install4j.runtime.installer.platform.macos;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Tells Mach-O executables and libraries, single and universal ("fat"), by their magic number.
 */
public class MachoHelper {
    private static final int FAT_MAGIC = 0xCAFEBABE;
    private static final int FAT_CIGAM = 0xBEBAFECA;
    private static final int FAT_MAGIC_64 = 0xCAFEBABF;
    private static final int FAT_CIGAM_64 = 0xBFBAFECA;
    // A Java class file starts with 0xCAFEBABE too, followed by its version (45 or more) where a
    // universal binary has its small number of architectures.
    private static final int MIN_CLASS_FILE_VERSION = 45;

    public static boolean isFatMagic(int magic) {
        return magic == FAT_MAGIC || magic == FAT_CIGAM || magic == FAT_MAGIC_64 || magic == FAT_CIGAM_64;
    }

    private static boolean isThinMagic(int magic) {
        return magic == 0xFEEDFACE || magic == 0xCEFAEDFE || magic == 0xFEEDFACF || magic == 0xCFFAEDFE;
    }

    /**
     * Unlike isAnyMacho(Path), this has no regular-file check, so a path that cannot be opened
     * throws IOException.
     */
    public static boolean isFatMacho(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            int[] header = readHeader(in);
            return header != null && isFat(header);
        }
    }

    public static boolean isAnyMacho(Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            return false;
        }
        try (InputStream in = Files.newInputStream(path)) {
            return isAnyMacho(in);
        }
    }

    /**
     * Consumes up to eight bytes and leaves the stream open for the caller.
     */
    public static boolean isAnyMacho(InputStream in) throws IOException {
        int[] header = readHeader(in);
        return header != null && (isThinMagic(header[0]) || isFat(header));
    }

    private static boolean isFat(int[] header) {
        if (!isFatMagic(header[0])) {
            return false;
        }
        // The byte-swapped magics store the count in the other byte order, so a count of 2 reads
        // as 0x02000000 and is reversed back to 2. A class file with major version 52 gives 52,
        // which is at least 45, so it is not fat.
        int count = header[0] == FAT_MAGIC || header[0] == FAT_MAGIC_64 ? header[1] : Integer.reverseBytes(header[1]);
        return count > 0 && count < MIN_CLASS_FILE_VERSION;
    }

    private static int[] readHeader(InputStream in) throws IOException {
        byte[] bytes = in.readNBytes(8);
        // Input shorter than eight bytes gives null, which the callers treat as not Mach-O.
        if (bytes.length < 8) {
            return null;
        }
        DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        return new int[] {data.readInt(), data.readInt()};
    }
}
