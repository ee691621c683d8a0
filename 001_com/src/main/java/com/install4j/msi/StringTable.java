/*
 * Holds the strings of an MSI database in an id-indexed list with a parallel list of reference
 * counts; slot 0 is a null placeholder so ids start at 1. read parses the StringPool and
 * StringData streams, addReference and removeReference adjust counts as table cells are added or
 * dropped, replace rewrites string contents without changing ids, and write serializes both
 * streams again. The code page from the pool header picks the charset for decoding and encoding,
 * and its top bit selects 3-byte instead of 2-byte references.
 */
package com.install4j.msi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.util.CodePageUtil;

/**
 * The string table of an MSI database: the StringPool stream holds the code page and a length and
 * reference count per string id, the StringData stream the strings one after the other in the
 * code page. Tables refer to strings by id, starting at 1. A placeholder is replaced in the strings
 * that equal it, or with inStrings set wherever it occurs in a string.
 */
public class StringTable {
    /**
     * The list index is the string id; refCounts has the same size, so entry i counts the cells
     * referring to strings.get(i).
     */
    private final List<String> strings = new ArrayList<>();
    private final List<Integer> refCounts = new ArrayList<>();
    private int codePage = MsiWriter.ANSI_CODE_PAGE;
    /**
     * Set only by read from the header's top bit; write puts it back, so the reference width stays
     * the one the tables were read with.
     */
    private boolean longReferences;

    public StringTable() {
        strings.add(null);
        refCounts.add(0);
    }

    public void read(InputStream poolIn, InputStream dataIn) throws IOException {
        byte[] pool = MsiUtils.readAll(poolIn);
        byte[] data = MsiUtils.readAll(dataIn);
        // Each pool entry is 4 bytes and entry 0 is the header, so an empty pool leaves only the
        // placeholder and the default code page.
        int count = pool.length / 4;
        if (count == 0) {
            return;
        }
        int header = readInt(pool, 0);
        // E.g. header 0x800004E4 gives code page 0x4E4 with long references.
        codePage = header & 0x7fffffff;
        longReferences = (header & 0x80000000) != 0;
        Charset charset = charset(codePage);
        int offset = 0;
        int i = 1;
        while (i < count) {
            int length = readShort(pool, i * 4);
            int refs = readShort(pool, i * 4 + 2);
            // Zero length and zero count is an unused id; it still gets a slot so later ids don't
            // shift.
            if (length == 0 && refs == 0) {
                strings.add("");
                refCounts.add(0);
                i++;
                continue;
            }
            // Zero length with a nonzero count marks a long string: the next pool entry holds the
            // 32-bit byte length and is consumed too.
            if (length == 0 && i + 1 < count) {
                length = readInt(pool, (i + 1) * 4);
                i += 2;
            } else {
                i++;
            }
            // Strings lie back to back in StringData in id order, so offset advances by each
            // length.
            strings.add(new String(data, offset, length, charset));
            refCounts.add(refs);
            offset += length;
        }
    }

    public void setCodePage(int codePage) {
        this.codePage = codePage;
    }

    public int getStringReferenceSize() {
        return longReferences ? 3 : 2;
    }

    public String getString(int id) {
        // Out-of-range ids, including 0, give null instead of an exception.
        return id > 0 && id < strings.size() ? strings.get(id) : null;
    }

    public void replace(String placeholder, String value) {
        replace(placeholder, value, false);
    }

    public void replace(String placeholder, String value, boolean inStrings) {
        String replacement = value == null ? "" : value;
        for (int i = 1; i < strings.size(); i++) {
            String string = strings.get(i);
            if (string == null) {
                continue;
            }
            // Exact matches are replaced even when inStrings is false; a null value empties the
            // string.
            if (string.equals(placeholder)) {
                strings.set(i, replacement);
            } else if (inStrings && string.contains(placeholder)) {
                strings.set(i, string.replace(placeholder, replacement));
            }
        }
    }

    public int addReference(String value) {
        int id = strings.indexOf(value);
        // A match at slot 0 (only possible for null) or no match (-1) appends a new entry;
        // otherwise the existing equal string is shared.
        if (id <= 0) {
            strings.add(value);
            refCounts.add(0);
            id = strings.size() - 1;
        }
        refCounts.set(id, refCounts.get(id) + 1);
        return id;
    }

    public void removeReference(int id) {
        // Counts never go below zero and unknown ids are ignored.
        if (id > 0 && id < refCounts.size() && refCounts.get(id) > 0) {
            refCounts.set(id, refCounts.get(id) - 1);
        }
    }

    public void write(OutputStream poolOut, OutputStream dataOut, boolean failForUnencodable) throws IOException, UnencodableException {
        Charset charset = charset(codePage);
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        writeInt(pool, codePage | (longReferences ? 0x80000000 : 0));
        for (int i = 1; i < strings.size(); i++) {
            String string = strings.get(i);
            int refs = refCounts.get(i);
            // Unreferenced, null or empty strings keep their id with a 0/0 entry, so the ids
            // tables refer to stay valid.
            if (refs == 0 || string == null || string.isEmpty()) {
                writeShort(pool, 0);
                writeShort(pool, 0);
                continue;
            }
            // Either fail on a string the code page can't hold or encode what
            // MsiUtils.replaceUnencodable returns for it.
            if (failForUnencodable) {
                MsiUtils.requireEncodable(codePage, string);
            } else {
                string = MsiUtils.replaceUnencodable(codePage, string);
            }
            byte[] bytes = string.getBytes(charset);
            // Lengths up to 0xFFFF fit the 2-byte field; longer ones write 0 there and the real
            // length in an extra entry, mirroring read. Counts above 65535 are capped to fit their
            // field.
            if (bytes.length < 0x10000) {
                writeShort(pool, bytes.length);
                writeShort(pool, Math.min(refs, 0xffff));
            } else {
                writeShort(pool, 0);
                writeShort(pool, Math.min(refs, 0xffff));
                writeInt(pool, bytes.length);
            }
            data.write(bytes);
        }
        // Both streams are built in memory first, so an UnencodableException leaves poolOut and
        // dataOut untouched.
        pool.writeTo(poolOut);
        data.writeTo(dataOut);
    }

    private static Charset charset(int codePage) throws IOException {
        // Code page 0 falls back to the ANSI default before POI maps it to an encoding name.
        return Charset.forName(CodePageUtil.codepageToEncoding(codePage == 0 ? MsiWriter.ANSI_CODE_PAGE : codePage));
    }

    static int readShort(byte[] bytes, int offset) {
        // Little-endian: bytes 34 12 give 0x1234.
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8;
    }

    static int readInt(byte[] bytes, int offset) {
        return readShort(bytes, offset) | readShort(bytes, offset + 2) << 16;
    }

    static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    static void writeInt(OutputStream out, int value) throws IOException {
        writeShort(out, value & 0xffff);
        // The unsigned shift keeps the header's top bit as byte 0x80 instead of spreading the
        // sign.
        writeShort(out, (value >>> 16) & 0xffff);
    }
}
