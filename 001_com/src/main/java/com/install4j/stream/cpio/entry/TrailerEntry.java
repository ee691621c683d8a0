package com.install4j.stream.cpio.entry;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Binary data, used for the header region entry whose data is an index record.
 */
public class TrailerEntry extends TagEntry {
    private final byte[] data;

    public TrailerEntry(int tag, byte[] data) {
        super(tag, TYPE_BIN);
        this.data = data;
    }

    @Override
    protected int getCount() {
        return data.length;
    }

    @Override
    protected int getDataLength() {
        return data.length;
    }

    @Override
    public void writeData(DataOutput out) throws IOException {
        out.write(data);
    }
}
