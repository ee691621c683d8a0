/*
 * Serializes a typed table of payloads in three parts. First comes a 12-byte header with the table
 * type, the total byte size and the entry count. Then each entry gets an 8-byte index record with
 * its type id and its byte offset from the table start. Last come the payloads themselves, in
 * insertion order.
 */
package com.install4j.codesign.apple.blob;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResourceTable<T extends SigningMode> implements SigningMode {

    private static class Entry2<T extends SigningMode> {
        private int typeId;
        private T payload;

        private Entry2(int typeId, T payload) {
            this.typeId = typeId;
            this.payload = payload;
        }

        public int getTypeId() {
            return typeId;
        }

        public T getPayload() {
            return payload;
        }
    }

    private int tableType;
    private List<Entry2<T>> entries = new ArrayList<>();

    public ResourceTable(int tableType) {
        this.tableType = tableType;
    }

    public void addEntry(int magic, T startSlotRequirements) {
        entries.add(new Entry2<T>(magic, startSlotRequirements));
    }

    @Override
    public void write(DataOutput dataOutput) throws IOException {
        dataOutput.writeInt(tableType);
        dataOutput.writeInt(size());

        dataOutput.writeInt(entries.size());

        // Offsets start after the header and index; with payloads of 20 and 30 bytes the offsets
        // are 28 and 48, and size() returns 78.
        int offset = 12 + 8 * entries.size();
        for (Entry2<T> entry : entries) {
            dataOutput.writeInt(entry.typeId);
            dataOutput.writeInt(offset);
            offset += entry.payload.size();
        }
        for (Entry2<T> entry : entries) {
            entry.payload.write(dataOutput);
        }
    }

    /**
     * Must agree byte for byte with what write emits, since the header records this value.
     */
    @Override
    public int size() {
        int size = 12 + 8 * entries.size();
        for (Entry2<T> entry : entries) {
            size += entry.payload.size();
        }

        return size;
    }
}
