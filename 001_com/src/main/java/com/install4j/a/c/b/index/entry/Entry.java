/*
 * An item stored in a page. write emits exactly getSize bytes, and the body is the key portion
 * that PointerEntry copies.
 */
package com.install4j.a.c.b.index.entry;

import java.io.DataOutput;
import java.io.IOException;

public interface Entry extends Comparable<Entry> {

    int getSize();

    int getBodyLength();

    void writeBody(DataOutput out) throws IOException;

    void write(DataOutput out) throws IOException;
}
