/*
 * Entry of 128 zero bytes with no key body; it compares equal only to itself.
 */
package com.install4j.a.c.b.index.entry;

import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ZeroEntry implements Entry {

    private static final int ZERO_SIZE = 128;

    @Override
    public int getSize() {
        return ZERO_SIZE;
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
        // A new zeroed array of ZERO_SIZE bytes keeps the bytes written equal to getSize.
        out.write(new byte[ZERO_SIZE]);
    }

    @Override
    public int compareTo(@NotNull Entry o) {
        return (this == o ? 0 : -1);
    }
}
