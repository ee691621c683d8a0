/*
 * Loads the two-column Property table as pairs of string ids, lets properties be removed by name,
 * and writes the remaining rows back in the same column-major layout. read must run first, since
 * it keeps the StringTable that gives the id width (2 or 3 bytes) and that resolves names when
 * removing. readReference and writeReference are the shared little-endian codecs for one
 * reference.
 */
package com.install4j.msi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Property table of an MSI database: two string columns, the property name (the key) and its
 * value, stored column after column.
 */
public class PropertyTable2 {
    private final List<int[]> rows = new ArrayList<>();
    private StringTable stringTable;

    public void read(InputStream in, StringTable stringTable) throws IOException {
        this.stringTable = stringTable;
        byte[] data = MsiUtils.readAll(in);
        int refSize = stringTable.getStringReferenceSize();
        // Each row takes one reference per column, so 24 bytes with 2-byte ids give 6 rows;
        // trailing bytes that don't fill a row are ignored.
        int rowCount = data.length / (2 * refSize);
        for (int i = 0; i < rowCount; i++) {
            // Column-major: the name of row i is at i*refSize, its value after all rowCount names,
            // at (rowCount+i)*refSize.
            rows.add(new int[]{readReference(data, i * refSize, refSize), readReference(data, (rowCount + i) * refSize, refSize)});
        }
    }

    public void removeProperty(String name) {
        rows.removeIf(row -> {
            if (name.equals(stringTable.getString(row[0]))) {
                // Both ids lose a reference, so StringTable.write writes an empty pool entry for a
                // string that no other cell still counts.
                stringTable.removeReference(row[0]);
                stringTable.removeReference(row[1]);
                return true;
            }
            return false;
        });
    }

    public void write(OutputStream out) throws IOException {
        int refSize = stringTable.getStringReferenceSize();
        // All names first, then all values, matching the layout read expects.
        for (int column = 0; column < 2; column++) {
            for (int[] row : rows) {
                writeReference(out, row[column], refSize);
            }
        }
    }

    static int readReference(byte[] data, int offset, int refSize) {
        int value = StringTable.readShort(data, offset);
        if (refSize == 3) {
            // A 3-byte id adds its third byte as bits 16-23, e.g. bytes 01 00 02 give 0x20001.
            value |= (data[offset + 2] & 0xff) << 16;
        }
        return value;
    }

    static void writeReference(OutputStream out, int value, int refSize) throws IOException {
        StringTable.writeShort(out, value & 0xffff);
        if (refSize == 3) {
            out.write((value >> 16) & 0xff);
        }
    }
}
