package com.install4j.msi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Binary table of an MSI database: the name of a row (a string, the key) and its data column,
 * whose stream is stored as "Binary." plus the name. Rows are kept in the order of their keys.
 */
public class BinaryTable {
    private static final int DEFAULT_DATA_VALUE = 1;

    private final List<int[]> rows = new ArrayList<>();
    private int refSize = 2;

    public void read(InputStream in, StringTable stringTable) throws IOException {
        byte[] data = MsiUtils.readAll(in);
        refSize = stringTable.getStringReferenceSize();
        int rowCount = data.length / (refSize + 2);
        for (int i = 0; i < rowCount; i++) {
            rows.add(new int[]{PropertyTable2.readReference(data, i * refSize, refSize), StringTable.readShort(data, rowCount * refSize + i * 2)});
        }
    }

    public void addEntry(String name, StringTable stringTable) {
        for (int[] row : rows) {
            if (name.equals(stringTable.getString(row[0]))) {
                return;
            }
        }
        int id = stringTable.addReference(name);
        int dataValue = rows.isEmpty() ? DEFAULT_DATA_VALUE : rows.get(0)[1];
        int index = 0;
        while (index < rows.size() && rows.get(index)[0] < id) {
            index++;
        }
        rows.add(index, new int[]{id, dataValue});
    }

    public void write(OutputStream out) throws IOException {
        for (int[] row : rows) {
            PropertyTable2.writeReference(out, row[0], refSize);
        }
        for (int[] row : rows) {
            StringTable.writeShort(out, row[1]);
        }
    }
}
