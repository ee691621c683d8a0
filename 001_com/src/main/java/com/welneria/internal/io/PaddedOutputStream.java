package com.welneria.internal.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Collects bytes in memory; align pads with zeros up to the next multiple of an alignment.
 */
public class PaddedOutputStream extends ByteArrayOutputStream {

    public void align(int alignment) {
        if (alignment > 1) {
            int padding = ExcludeMatcher.roundUp(size(), alignment) - size();
            write(new byte[padding], 0, padding);
        }
    }

    public void writeTo(DataOutput out) throws IOException {
        out.write(buf, 0, count);
    }
}
