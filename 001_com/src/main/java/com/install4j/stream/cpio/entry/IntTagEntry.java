/*
 * Holds a tag's 32-bit integer values and writes each as four big-endian bytes, so the data length
 * is always four times the count.
 */
package com.install4j.stream.cpio.entry;

import java.io.DataOutput;
import java.io.IOException;

public class IntTagEntry extends TagEntry {
    private final int[] values;

    public IntTagEntry(int tag, int... values) {
        super(tag, TYPE_INT32);
        this.values = values;
    }

    @Override
    protected int getCount() {
        return values.length;
    }

    @Override
    protected int getDataLength() {
        // Three values give 12 bytes, matching what writeData emits.
        return values.length * 4;
    }

    @Override
    public void writeData(DataOutput out) throws IOException {
        for (int value : values) {
            out.writeInt(value);
        }
    }
}
