package com.install4j.codesign.apple;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes an AppleDouble file ("._name") that carries extended attributes for a file on file
 * systems without them: a Finder info entry holding an "ATTR" block with the attributes, followed
 * by an empty resource fork entry.
 */
public class AppleDoubleWriter {
    private static final int HEADER_SIZE = 26 + 2 * 12;
    private static final int FINDER_INFO_SIZE = 32;
    private static final int ATTR_HEADER_SIZE = 36;

    public static void writeArchive(File targetFile, Map<String, byte[]> attributes) throws IOException {
        // The attribute header follows the finder info, aligned to 4 bytes.
        int attrHeaderOffset = HEADER_SIZE + FINDER_INFO_SIZE + 2;
        int entriesSize = 0;
        for (String name : attributes.keySet()) {
            entriesSize += entrySize(name);
        }
        int dataStart = attrHeaderOffset + ATTR_HEADER_SIZE + entriesSize;
        int dataLength = 0;
        for (byte[] value : attributes.values()) {
            dataLength += value.length;
        }
        int totalSize = dataStart + dataLength;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream(totalSize);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x00051607);
        out.writeInt(0x00020000);
        out.write("Mac OS X        ".getBytes(StandardCharsets.US_ASCII));
        out.writeShort(2);
        // Finder info entry: finder info, padding, attribute header, entries and values.
        out.writeInt(9);
        out.writeInt(HEADER_SIZE);
        out.writeInt(totalSize - HEADER_SIZE);
        // Resource fork entry: empty, at the end of the file.
        out.writeInt(2);
        out.writeInt(totalSize);
        out.writeInt(0);

        out.write(new byte[FINDER_INFO_SIZE + 2]);
        out.writeInt(0x41545452);
        out.writeInt(0);
        out.writeInt(totalSize);
        out.writeInt(dataStart);
        out.writeInt(dataLength);
        out.write(new byte[12]);
        out.writeShort(0);
        out.writeShort(attributes.size());

        int valueOffset = dataStart;
        for (Map.Entry<String, byte[]> entry : attributes.entrySet()) {
            byte[] name = entry.getKey().getBytes(StandardCharsets.UTF_8);
            out.writeInt(valueOffset);
            out.writeInt(entry.getValue().length);
            out.writeShort(0);
            out.writeByte(name.length + 1);
            out.write(name);
            out.writeByte(0);
            out.write(new byte[entrySize(entry.getKey()) - 11 - name.length - 1]);
            valueOffset += entry.getValue().length;
        }
        for (byte[] value : attributes.values()) {
            out.write(value);
        }
        out.flush();
        try (OutputStream fileOut = new FileOutputStream(targetFile)) {
            bytes.writeTo(fileOut);
        }
    }

    private static int entrySize(String name) {
        // offset, length, flags, name length, then the name with its terminating zero, padded to 4
        int size = 11 + name.getBytes(StandardCharsets.UTF_8).length + 1;
        return (size + 3) & ~3;
    }
}
