/*
 * Serializes a sorted set of tag entries as one binary block: a fixed 16-byte lead, one index
 * record per entry, then every entry's data packed with per-entry alignment. writeTo lays out data
 * offsets first, then writes lead, index and data in that order and records the byte count.
 */
package com.install4j.cpio;

import com.welneria.internal.io.PaddedOutputStream;
import com.install4j.stream.cpio.entry.TagEntry;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedSet;
import java.util.TreeSet;

class ArchiveBase {

    private static final byte[] MAGIC_BYTES = {(byte) 0x8e, (byte) 0xad, (byte) 0xe8};

    private static final byte VERSION = 1;
    private static final int RESERVED_COUNT = 4;

    protected int dataOffset = 0;
    protected SortedSet<TagEntry> entries = new TreeSet<>();
    private int totalSize;

    /**
     * TreeSet.add does nothing when an equal element is already present, so the equal entry is
     * removed first and the new one replaces it.
     */
    protected void addEntry(TagEntry entry) {
        entries.remove(entry);
        entries.add(entry);
    }

    protected void computeOffsets() {
        // Lays out offsets once: each entry gets the running offset and returns the next one, so
        // after the loop dataOffset holds the end of the data region.
        if (dataOffset != 0) return;

        for (TagEntry tagEntry : entries) {
            dataOffset = tagEntry.assignOffset(dataOffset);
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        computeOffsets();

        DataOutputStream dataOut = new DataOutputStream(out);
        writeLead(dataOut);
        writeEntries(dataOut);
        writeData(dataOut);

        // DataOutputStream.size counts only bytes written through this wrapper, so getSize returns
        // 0 until writeTo has run.
        totalSize = dataOut.size();
    }

    private void writeEntries(DataOutput dataOut) throws IOException {
        for (TagEntry tagEntry : entries) {
            tagEntry.writeIndex(dataOut);
        }
    }

    private void writeData(DataOutput dataOut) throws IOException {
        PaddedOutputStream dataOutputStream = new PaddedOutputStream();
        DataOutputStream dout = new DataOutputStream(dataOutputStream);
        for (TagEntry entry : entries) {
            dataOutputStream.align(entry.getAlignment());
            entry.writeData(dout);
        }
        // Closing flushes the wrapper so all entry bytes are in the padded buffer before they are
        // copied out.
        dout.close();
        dataOutputStream.writeTo(dataOut);
    }

    private void writeLead(DataOutput dataOutput) throws IOException {
        dataOutput.write(MAGIC_BYTES);
        dataOutput.write(VERSION);
        for (int i = 0; i < RESERVED_COUNT; i++) {
            dataOutput.write(0);
        }

        // Lead layout: 3 magic bytes, 1 version byte, 4 zero bytes, then two big-endian ints, the
        // entry count and the final running data offset.
        dataOutput.writeInt(entries.size());
        dataOutput.writeInt(dataOffset);
    }

    public int getSize() {
        return totalSize;
    }

}
