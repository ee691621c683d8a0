/*
 * Writes a launcher's Windows resources into a PE executable opened as a RandomAccessFile. The
 * setters and add methods only collect resource bytes in a type-to-id map. save() then reads the
 * PE headers and adds one section header. It turns the map into a resource tree through
 * buildSection and points the resource data directory at it. It also sets the subsystem and
 * optionally the guard flag, and finally appends the section bytes at the end of the file. Every
 * header read and write goes through the little-endian helpers at the bottom, because
 * RandomAccessFile itself is big-endian.
 */
package com.melmedor.launcher.resource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the Windows resources of a launcher into the template executable: icon, splash images,
 * version info and manifest go into a new resource section appended to the file, which the
 * resource data directory then points at. Also sets the subsystem (console or GUI) and can clear
 * the Control Flow Guard flag.
 */
public class ResourceWriter {
    /**
     * Standard Windows resource type numbers; they become the first-level keys of the resource
     * tree.
     */
    private static final int RT_ICON = 3, RT_RCDATA = 10, RT_GROUP_ICON = 14, RT_VERSION = 16, RT_MANIFEST = 24;
    /**
     * US English language id, given to every leaf the tree gets.
     */
    private static final int LANGUAGE = 0x409;
    /**
     * Control Flow Guard bit inside the optional header's DllCharacteristics word.
     */
    private static final int GUARD_CF = 0x4000;

    private final RandomAccessFile file;
    /**
     * Type, then id, then data; both TreeMap levels iterate in ascending key order, which the
     * resource directory format requires for ID entries, and putting the same type and id again
     * replaces the earlier bytes.
     */
    private final Map<Integer, Map<Integer, byte[]>> resources = new TreeMap<>();
    private boolean consoleMode;
    private boolean removeGuardCf;

    public ResourceWriter(RandomAccessFile file) {
        this.file = file;
    }

    public void setConsoleMode(boolean consoleMode) {
        this.consoleMode = consoleMode;
    }

    public void setRemoveGuardCf(boolean removeGuardCf) {
        this.removeGuardCf = removeGuardCf;
    }

    public void addImage(File image, int id) throws IOException {
        put(RT_RCDATA, id, Files.readAllBytes(image.toPath()));
    }

    public void setManifest(byte[] manifest) {
        put(RT_MANIFEST, 1, manifest);
    }

    public void setVersionInfo(VersionValidator versionInfo) {
        put(RT_VERSION, 1, versionInfo.toBytes());
    }

    /** Splits an .ico file into its images (RT_ICON 1..n) and the icon group (RT_GROUP_ICON 1). */
    public void setIcon(File icoFile) throws IOException {
        ByteBuffer ico = ByteBuffer.wrap(Files.readAllBytes(icoFile.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // An .ico header starts with reserved 0 and image type 1, read as little-endian words.
        if (ico.getShort(0) != 0 || ico.getShort(2) != 1) {
            throw new IOException(icoFile + " is not an .ico file");
        }
        int count = ico.getShort(4) & 0xFFFF;
        ByteArrayOutputStream group = new ByteArrayOutputStream();
        VersionValidator.word(group, 0);
        VersionValidator.word(group, 1);
        VersionValidator.word(group, count);
        for (int i = 0; i < count; i++) {
            // Each directory entry is 16 bytes after the 6-byte header, so entry 2 starts at byte
            // 38.
            int entry = 6 + 16 * i;
            int size = ico.getInt(entry + 8);
            int offset = ico.getInt(entry + 12);
            byte[] image = new byte[size];
            ico.get(offset, image);
            put(RT_ICON, i + 1, image);
            // The first 12 bytes of a file entry match the group entry; the 4-byte file offset is
            // replaced by the 2-byte resource id, giving 14-byte group entries.
            group.write(ico.array(), entry, 12);
            VersionValidator.word(group, i + 1);
        }
        put(RT_GROUP_ICON, 1, group.toByteArray());
    }

    private void put(int type, int id, byte[] data) {
        resources.computeIfAbsent(type, t -> new TreeMap<>()).put(id, data);
    }

    /** Patches the headers and appends the resource section. */
    public void save() throws IOException {
        // The offset of the PE signature is stored at 0x3C of the DOS header.
        int peOffset = readInt(0x3C);
        // The bytes "PE\0\0" read little-endian give 0x4550.
        if (readInt(peOffset) != 0x4550) {
            throw new IOException("The launcher template is not a PE file");
        }
        int sectionCount = readShort(peOffset + 6);
        int optionalHeaderSize = readShort(peOffset + 20);
        int optional = peOffset + 24;
        // The PE32+ magic moves the data directories 16 bytes further into the optional header.
        boolean pe32Plus = readShort(optional) == 0x20B;
        int sectionAlignment = readInt(optional + 32);
        int fileAlignment = readInt(optional + 36);
        int headersSize = readInt(optional + 60);
        int sectionTable = optional + optionalHeaderSize;
        int newHeader = sectionTable + 40 * sectionCount;
        // The new 40-byte header must stay inside SizeOfHeaders, or it would overwrite section
        // data.
        if (newHeader + 40 > headersSize) {
            throw new IOException("No room for a resource section in the launcher template");
        }
        int lastHeader = newHeader - 40;
        // Places the section after the last one's larger extent; for example, VA 0x3000, sizes
        // 0x1234 and 0x1400, and alignment 0x1000 give 0x5000.
        int virtualAddress = align(readInt(lastHeader + 12) + Math.max(readInt(lastHeader + 8), readInt(lastHeader + 16)), sectionAlignment);
        // The tree is built only now, because its data entries hold addresses relative to this
        // virtual address.
        byte[] section = buildSection(virtualAddress);
        int rawSize = align(section.length, fileAlignment);
        // The raw data goes at the current file end, rounded up to the file alignment.
        int rawPointer = align((int) file.length(), fileAlignment);

        file.seek(newHeader);
        file.write(".rsrc\0\0\0".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        writeInt(newHeader + 8, section.length);
        writeInt(newHeader + 12, virtualAddress);
        writeInt(newHeader + 16, rawSize);
        writeInt(newHeader + 20, rawPointer);
        writeInt(newHeader + 36, 0x40000040); // initialized data, readable
        writeShort(peOffset + 6, sectionCount + 1);
        // SizeOfImage must cover the new section, rounded to the section alignment.
        writeInt(optional + 56, align(virtualAddress + section.length, sectionAlignment));
        // Data directory entry 2 (resources), with 8 bytes per entry.
        int resourceDirectory = optional + (pe32Plus ? 112 : 96) + 2 * 8;
        writeInt(resourceDirectory, virtualAddress);
        writeInt(resourceDirectory + 4, section.length);
        // Always written, so without setConsoleMode(true) the subsystem is 2 (GUI); 3 is console.
        writeShort(optional + 68, consoleMode ? 3 : 2);
        if (removeGuardCf) {
            writeShort(optional + 70, readShort(optional + 70) & ~GUARD_CF);
        }
        file.seek(rawPointer);
        file.write(section);
        // Zero fill pads the raw data up to the rawSize declared in the header.
        file.write(new byte[rawSize - section.length]);
    }

    /** Three directory levels (type, id, language), the data entries, then the data. */
    private byte[] buildSection(int virtualAddress) {
        int leaves = 0;
        for (Map<Integer, byte[]> ids : resources.values()) {
            leaves += ids.size();
        }
        // Root (16 + 8 per type), one id directory per type (16 + 8 per id), and one 24-byte
        // language directory per leaf; for example, 2 types and 3 leaves give 160.
        int directoriesSize = 16 + 8 * resources.size() + resources.size() * 16 + leaves * 8 + leaves * (16 + 8);
        int dataEntries = directoriesSize;
        // Data entries are 16 bytes each, so in that example the data starts at 208.
        int dataStart = dataEntries + leaves * 16;
        int dataSize = 0;
        for (Map<Integer, byte[]> ids : resources.values()) {
            for (byte[] data : ids.values()) {
                // Each blob is rounded up to 8, which keeps every later blob 8-aligned.
                dataSize += align(data.length, 8);
            }
        }
        ByteBuffer out = ByteBuffer.allocate(dataStart + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        int typeDirectories = 16 + 8 * resources.size();
        int next = typeDirectories;
        directory(out, 0, resources.size());
        int entry = 16;
        int leaf = 0;
        int data = dataStart;
        int idDirectory = next;
        // Language directories start after all id directories.
        int languageDirectories = typeDirectories;
        for (Map<Integer, byte[]> ids : resources.values()) {
            languageDirectories += 16 + 8 * ids.size();
        }
        int languageDirectory = languageDirectories;
        for (Map.Entry<Integer, Map<Integer, byte[]>> type : resources.entrySet()) {
            out.putInt(entry, type.getKey());
            // The high bit marks an offset to a subdirectory rather than to a data entry.
            out.putInt(entry + 4, 0x80000000 | idDirectory);
            entry += 8;
            directory(out, idDirectory, type.getValue().size());
            int idEntry = idDirectory + 16;
            for (Map.Entry<Integer, byte[]> id : type.getValue().entrySet()) {
                out.putInt(idEntry, id.getKey());
                out.putInt(idEntry + 4, 0x80000000 | languageDirectory);
                idEntry += 8;
                directory(out, languageDirectory, 1);
                int dataEntry = dataEntries + 16 * leaf++;
                out.putInt(languageDirectory + 16, LANGUAGE);
                // Without the high bit, this offset points at a data entry, which ends the tree.
                out.putInt(languageDirectory + 20, dataEntry);
                languageDirectory += 24;
                // The data entry holds the section's RVA plus the blob offset, and then the exact
                // unpadded size.
                out.putInt(dataEntry, virtualAddress + data);
                out.putInt(dataEntry + 4, id.getValue().length);
                out.put(data, id.getValue());
                data += align(id.getValue().length, 8);
            }
            // The next type's id directory directly follows this type's entries.
            idDirectory = idEntry;
        }
        return out.array();
    }

    /**
     * Only NumberOfIdEntries is set; the other header fields stay zero from allocate.
     */
    private static void directory(ByteBuffer out, int offset, int idEntries) {
        out.putShort(offset + 14, (short) idEntries);
    }

    private static int align(int value, int alignment) {
        // Rounds up to a multiple; for example, align(0x1234, 0x200) gives 0x1400.
        return (value + alignment - 1) / alignment * alignment;
    }

    private int readInt(long position) throws IOException {
        file.seek(position);
        // Reverses the big-endian read into PE little-endian.
        return Integer.reverseBytes(file.readInt());
    }

    private int readShort(long position) throws IOException {
        file.seek(position);
        return Short.reverseBytes(file.readShort()) & 0xFFFF;
    }

    private void writeInt(long position, int value) throws IOException {
        file.seek(position);
        file.writeInt(Integer.reverseBytes(value));
    }

    private void writeShort(long position, int value) throws IOException {
        file.seek(position);
        file.writeShort(Short.reverseBytes((short) value));
    }
}
