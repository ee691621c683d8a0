package com.install4j.codesign.apple.blob;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A blob of an Apple code signature (code directory, requirements, entitlements, CMS signature,
 * or the super blob holding them): it knows its size before it is written. Implementations
 * override write or writeTo.
 */
public interface SigningMode {

    int size();

    default void writeTo(DataOutput dataOutput) throws IOException {
        write(dataOutput);
    }

    default void write(DataOutput dataOutput) throws IOException {
        writeTo(dataOutput);
    }
}
