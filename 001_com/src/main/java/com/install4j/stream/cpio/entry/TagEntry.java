package com.install4j.stream.cpio.entry;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One entry of an RPM header: a 16-byte index record (tag, type, offset, count) and its data in
 * the data store. Entries sort by tag.
 */
public abstract class TagEntry implements Comparable<TagEntry> {
    public static final int TYPE_INT16 = 3;
    public static final int TYPE_INT32 = 4;
    public static final int TYPE_STRING = 6;
    public static final int TYPE_BIN = 7;
    public static final int TYPE_STRING_ARRAY = 8;

    private final int tag;
    private final int type;
    private int offset;

    protected TagEntry(int tag, int type) {
        this.tag = tag;
        this.type = type;
    }

    public int getTag() {
        return tag;
    }

    protected abstract int getCount();

    protected abstract int getDataLength();

    public abstract void writeData(DataOutput out) throws IOException;

    public int getAlignment() {
        return switch (type) {
            case TYPE_INT16 -> 2;
            case TYPE_INT32 -> 4;
            default -> 1;
        };
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Places the data at the next aligned offset and returns the offset after it.
     */
    public int assignOffset(int dataOffset) {
        int alignment = getAlignment();
        offset = (dataOffset + alignment - 1) / alignment * alignment;
        return offset + getDataLength();
    }

    public void writeIndex(DataOutput out) throws IOException {
        out.writeInt(tag);
        out.writeInt(type);
        out.writeInt(offset);
        out.writeInt(getCount());
    }

    @Override
    public int compareTo(TagEntry o) {
        return Integer.compare(tag, o.tag);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagEntry && ((TagEntry)o).tag == tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }
}
