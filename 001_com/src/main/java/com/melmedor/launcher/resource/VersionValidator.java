/*
 * Collects the version-info strings and the two binary versions, and checks version text. toBytes
 * serializes them as the VS_VERSIONINFO tree that ResourceWriter stores as the RT_VERSION
 * resource. setFileVersion and setProductVersion both parse the text into a packed long and keep
 * it as a string entry. toBytes builds the blocks from the innermost outward, because each block's
 * length is known only after its children are written.
 */
package com.melmedor.launcher.resource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks the version numbers of the Windows version info and builds the VS_VERSIONINFO resource
 * (US English, Unicode). Versions have up to four numbers from 0 to 65535, such as 1.2.0.7.
 */
public class VersionValidator {
    /**
     * Insertion order decides string order in the table; setting a key again keeps its first
     * position.
     */
    private final Map<String, String> strings = new LinkedHashMap<>();
    private long fileVersion;
    private long productVersion;

    public void setFileDescription(String value) {
        strings.put("FileDescription", value);
    }

    public void setLegalCopyright(String value) {
        strings.put("LegalCopyright", value);
    }

    public void setInternalName(String value) {
        strings.put("InternalName", value);
    }

    public void setProductName(String value) {
        strings.put("ProductName", value);
    }

    public void setOriginalFilename(String value) {
        strings.put("OriginalFilename", value);
    }

    public void setCompanyName(String value) {
        strings.put("CompanyName", value);
    }

    public void setFileVersion(String version) {
        // Parsing first means an invalid version throws before its text is stored.
        fileVersion = parse(version);
        strings.put("FileVersion", version);
    }

    public void setProductVersion(String version) {
        productVersion = parse(version);
        strings.put("ProductVersion", version);
    }

    /** Whether version is a valid version info version. */
    public static boolean isValid(String version) {
        try {
            // A null version throws NullPointerException from trim, which is not caught here.
            parse(version);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The four 16-bit parts packed into a long; throws IllegalArgumentException if invalid. */
    private static long parse(String version) {
        // "1.2" splits into two parts; the missing third and fourth parts become 0.
        String[] parts = version.trim().split("\\.");
        if (version.trim().isEmpty() || parts.length > 4) {
            throw new IllegalArgumentException("Invalid version " + version + ": up to four numbers separated by dots are required");
        }
        long result = 0;
        for (int i = 0; i < 4; i++) {
            int part = 0;
            if (i < parts.length) {
                try {
                    part = Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    // Text that is non-numeric, empty between dots, or beyond int range becomes
                    // -1, so it fails the range check; for example, "1..2".
                    part = -1;
                }
                if (part < 0 || part > 65535) {
                    throw new IllegalArgumentException("Invalid version " + version + ": each part must be a number from 0 to 65535");
                }
            }
            result = (result << 16) | part;
        }
        return result;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream fixed = new ByteArrayOutputStream();
        // Fixed info fields: signature, structure version 1.0, file and product versions, flag
        // mask 0x3F, flags 0, OS 0x40004, type 1 (application), then subtype and date 0. These are
        // 13 dwords, matching the 52 passed below.
        int[] values = {0xFEEF04BD, 0x10000, (int) (fileVersion >>> 32), (int) fileVersion,
                (int) (productVersion >>> 32), (int) productVersion, 0x3F, 0, 0x40004, 1, 0, 0, 0};
        for (int value : values) {
            dword(fixed, value);
        }
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Text blocks (type 1) count their value length in characters including the
            // terminator, so "abc" gives 4.
            table.writeBytes(block(entry.getKey(), utf16(value + "\0"), value.length() + 1, 1, new byte[0]));
        }
        // The key joins language 0409 with code page 04B0, which is 1200 (UTF-16).
        byte[] stringTable = block("040904B0", new byte[0], 0, 1, table.toByteArray());
        byte[] stringFileInfo = block("StringFileInfo", new byte[0], 0, 1, stringTable);
        ByteArrayOutputStream translation = new ByteArrayOutputStream();
        // Written as the two words 0x0409 and 0x04B0, the same pair as the table key.
        dword(translation, 0x04B00409);
        byte[] var = block("Translation", translation.toByteArray(), 4, 0, new byte[0]);
        byte[] varFileInfo = block("VarFileInfo", new byte[0], 0, 1, var);
        ByteArrayOutputStream children = new ByteArrayOutputStream();
        children.writeBytes(stringFileInfo);
        children.writeBytes(varFileInfo);
        return block("VS_VERSION_INFO", fixed.toByteArray(), 52, 0, children.toByteArray());
    }

    /** One version info block: length, value length, type, key, padding, value, padding, children. */
    private static byte[] block(String key, byte[] value, int valueLength, int type, byte[] children) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        word(out, 0);
        word(out, valueLength);
        word(out, type);
        out.writeBytes(utf16(key + "\0"));
        pad(out);
        out.writeBytes(value);
        if (children.length > 0) {
            pad(out);
            out.writeBytes(children);
        }
        byte[] bytes = out.toByteArray();
        // The length is patched once everything is written, so it excludes the trailing padding.
        bytes[0] = (byte) bytes.length;
        bytes[1] = (byte) (bytes.length >>> 8);
        ByteArrayOutputStream padded = new ByteArrayOutputStream();
        padded.writeBytes(bytes);
        // Trailing padding lets the next sibling start on a 4-byte boundary.
        pad(padded);
        return padded.toByteArray();
    }

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    private static void pad(ByteArrayOutputStream out) {
        // Offsets are relative to the resource start, which ResourceWriter aligns to 8, so this
        // also aligns within the file.
        while (out.size() % 4 != 0) {
            out.write(0);
        }
    }

    static void word(ByteArrayOutputStream out, int value) {
        // write(int) keeps only the low 8 bits, so the low byte comes first (little-endian).
        out.write(value);
        out.write(value >>> 8);
    }

    static void dword(ByteArrayOutputStream out, int value) {
        word(out, value);
        word(out, value >>> 16);
    }
}
