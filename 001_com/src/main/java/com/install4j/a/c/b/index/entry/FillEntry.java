/*
 * Allocation bitmap record of a fixed byte size. The fill length is clamped on construction and
 * passed with the size to HfsUtil.writeAllocationBitmap. It has no key body, and it compares equal
 * only to itself.
 */
package com.install4j.a.c.b.index.entry;

import com.install4j.stream.dmg.hfs.HfsUtil;

import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class FillEntry implements Entry {

    private final int size;
    private final int fillLength;

    public FillEntry(int size, long fillLength) {
        this.size = size;
        // The clamp keeps the fill between 0 and size*8; for example, size 512 turns 5000 into
        // 4096 and turns -3 into 0.
        if (fillLength > size * 8) {
            this.fillLength = size * 8;
        } else if (fillLength < 0) {
            this.fillLength = 0;
        } else {
            this.fillLength = (int)fillLength;
        }
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public int getBodyLength() {
        return 0;
    }

    @Override
    public void writeBody(DataOutput out) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        HfsUtil.writeAllocationBitmap(out, fillLength, size);
    }

    @Override
    public int compareTo(@NotNull Entry o) {
        return (this == o ? 0 : -1);
    }

}
