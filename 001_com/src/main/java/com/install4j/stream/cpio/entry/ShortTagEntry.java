/*
 * Holds a tag's 16-bit values as an INT16 entry and writes each as two big-endian bytes, so the
 * data length is twice the count.
 */
package com.install4j.stream.cpio.entry;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTagEntry extends TagEntry {
    private final short[] values;

    public ShortTagEntry(int tag, short... values) {
        super(tag, TYPE_INT16);
        this.values = values;
    }

    @Override
    protected int getCount() {
        return values.length;
    }

    @Override
    protected int getDataLength() {
        // Two values give 4 bytes, matching what writeData emits.
        return values.length * 2;
    }

    @Override
    public void writeData(DataOutput out) throws IOException {
        for (short value : values) {
            out.writeShort(value);
        }
    }
}
