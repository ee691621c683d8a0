/*
 * File record whose content is a string encoded as UTF-8, marked with symlink type bits and fixed
 * mode 511. getLength and writeTo both use the same byte array, so the reported length matches the
 * bytes written.
 */
package com.install4j.a.c.b.catalog;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class StringFileNode extends FileNode {

    private final byte[] bytes;

    public StringFileNode(FolderNode parent, int entryId, String nodeName, long time, String linkSource) {
        super(parent, entryId, nodeName, time, 511); // rwxrwxrwx
        // The length is counted in UTF-8 bytes, not characters; for example, "é" counts as 2.
        this.bytes = linkSource.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected int getContentFlags() {
        return attrSymlink;
    }

    @Override
    public void writeTo(DataOutput out) throws IOException {
        out.write(bytes);
    }

    @Override
    public long getLength() {
        return bytes.length;
    }
}
