/*
 * Writes a tag's strings as UTF-8 bytes, each followed by a zero byte. The number of strings is
 * the index count and the byte total is the data length. The public constructor fixes the type to
 * string array, and the protected one lets subclasses choose the type.
 */
package com.install4j.stream.cpio.entry;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Strings stored NUL-terminated one after the other.
 */
public class StringArrayEntry extends TagEntry {
    private String[] values;

    public StringArrayEntry(int tag, String... values) {
        this(tag, TYPE_STRING_ARRAY, values);
    }

    protected StringArrayEntry(int tag, int type, String... values) {
        super(tag, type);
        this.values = values;
    }

    /**
     * Replaces the content by one string; its length must not change once offsets are assigned.
     */
    public void setValue(String value) {
        values = new String[] {value};
    }

    @Override
    protected int getCount() {
        return values.length;
    }

    @Override
    protected int getDataLength() {
        int length = 0;
        for (String value : values) {
            // Counts UTF-8 bytes plus one for the terminator, so "é" adds 3.
            length += value.getBytes(StandardCharsets.UTF_8).length + 1;
        }
        return length;
    }

    @Override
    public void writeData(DataOutput out) throws IOException {
        for (String value : values) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
            out.write(0);
        }
    }
}
