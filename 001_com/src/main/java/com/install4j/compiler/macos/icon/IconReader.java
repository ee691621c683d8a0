package com.install4j.compiler.macos.icon;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the image entries of a macOS icon file (icns): a header "icns" with the total length,
 * then entries of a four-character type, their length including the eight byte entry header and
 * the data. Only image entries are reported; masks, the table of contents and other entries are
 * skipped.
 */
public class IconReader {

    public static final String ICNS_MAGIC = "icns";

    private static final Map<String, IconEntry> IMAGE_TYPES = Map.ofEntries(
            Map.entry("icp4", new IconEntry("icp4", 16, false)),
            Map.entry("icp5", new IconEntry("icp5", 32, false)),
            Map.entry("icp6", new IconEntry("icp6", 64, false)),
            Map.entry("ic07", new IconEntry("ic07", 128, false)),
            Map.entry("ic08", new IconEntry("ic08", 256, false)),
            Map.entry("ic09", new IconEntry("ic09", 512, false)),
            Map.entry("ic10", new IconEntry("ic10", 512, true)),
            Map.entry("ic11", new IconEntry("ic11", 16, true)),
            Map.entry("ic12", new IconEntry("ic12", 32, true)),
            Map.entry("ic13", new IconEntry("ic13", 128, true)),
            Map.entry("ic14", new IconEntry("ic14", 256, true)),
            Map.entry("ic04", new IconEntry("ic04", 16, false)),
            Map.entry("ic05", new IconEntry("ic05", 32, false)),
            Map.entry("is32", new IconEntry("is32", 16, false)),
            Map.entry("il32", new IconEntry("il32", 32, false)),
            Map.entry("ih32", new IconEntry("ih32", 48, false)),
            Map.entry("it32", new IconEntry("it32", 128, false))
    );

    public static List<IconEntry> read(File icnsFile) throws IOException {
        try (InputStream in = new FileInputStream(icnsFile)) {
            return read(in);
        }
    }

    public static List<IconEntry> read(InputStream inputStream) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        if (!ICNS_MAGIC.equals(readType(in))) {
            throw new IOException("not an icns file");
        }
        long remaining = (in.readInt() & 0xffffffffL) - 8;
        List<IconEntry> entries = new ArrayList<>();
        while (remaining >= 8) {
            String type;
            try {
                type = readType(in);
            } catch (EOFException e) {
                break;
            }
            long length = in.readInt() & 0xffffffffL;
            if (length < 8 || length > remaining) {
                throw new IOException("invalid length " + length + " of icns entry " + type);
            }
            in.skipNBytes(length - 8);
            remaining -= length;
            IconEntry imageType = IMAGE_TYPES.get(type);
            if (imageType != null) {
                entries.add(imageType);
            }
        }
        return entries;
    }

    private static String readType(DataInputStream in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        return new String(type, StandardCharsets.US_ASCII);
    }

    /**
     * An image of an icon file: its size in points and whether it is the double resolution
     * variant of that size.
     */
    public static class IconEntry {
        public final String type;
        public final int size;
        public final boolean retina;

        public IconEntry(String type, int size, boolean retina) {
            this.type = type;
            this.size = size;
            this.retina = retina;
        }

        public int getPixelSize() {
            return retina ? size * 2 : size;
        }
    }
}
