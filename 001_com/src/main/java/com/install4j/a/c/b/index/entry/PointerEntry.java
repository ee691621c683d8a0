/*
 * Index record pointing at a child page: the key of the child's first entry followed by the
 * child's 4-byte page id.
 */
package com.install4j.a.c.b.index.entry;

import com.install4j.a.c.b.index.PageNode;

import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PointerEntry implements Entry {
    private Entry firstEntry;
    private PageNode pageNode;

    public PointerEntry(PageNode pageNode) {
        // The first entry is captured here, so entries added to the page later do not change this
        // key. An empty page leaves it null, and getSize then throws.
        this.firstEntry = pageNode.getFirstEntry();
        this.pageNode = pageNode;
    }

    @Override
    public int getSize() {
        // The key body plus the 4-byte page id; for example, a 20-byte body gives 24.
        return firstEntry.getBodyLength() + 4;
    }

    @Override
    public int getBodyLength() {
        return firstEntry.getBodyLength();
    }

    @Override
    public void writeBody(DataOutput out) throws IOException {
        firstEntry.writeBody(out);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        writeBody(out);
        out.writeInt(pageNode.getPageId());
    }

    @Override
    public int compareTo(@NotNull Entry o) {
        return 0;
    }
}
