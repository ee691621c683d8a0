/*
 * B-tree header record, exactly 106 bytes, with every value read from the Tree at write time. When
 * the tree has no root, the depth and root fields are written as 0. writeBody throws because the
 * record has no key.
 */
package com.install4j.a.c.b.index.entry;

import com.install4j.stream.dmg.hfs.index.Tree;

import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class HeaderEntry implements Entry {

    private final Tree tree;

    public HeaderEntry(Tree tree) {
        this.tree = tree;
    }

    @Override
    public int getSize() {
        return 106;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(tree.getRoot() == null ? 0 : tree.getRoot().getLevel());
        out.writeInt(tree.getRoot() == null ? 0 : tree.getRoot().getPageId());
        out.writeInt(tree.getLeafRecords());
        // The first leaf is written as page 1 whenever any leaf records exist, and as 0 otherwise.
        out.writeInt(tree.getLeafRecords() > 0 ? 1 : 0);
        out.writeInt(tree.getLastLeafNode());
        out.writeShort(tree.getNodeSize());
        out.writeShort(tree.getMaxKeyLength());
        out.writeInt(tree.getTotalNodes());
        // This int and the short after it are written as 0.
        out.writeInt(0);
        out.writeShort(0);
        out.writeInt(tree.getClumpSize());
        out.writeByte(0);
        // Writes 207 when the tree is case sensitive, and 0 otherwise.
        out.writeByte(tree.isCaseSensitive() ? 207 : 0);
        // The attribute starts at 2 and becomes 6 when keys are variable length.
        int flag = 2;
        if (tree.hasVariableKeys()) {
            flag += 4;
        }
        out.writeInt(flag);
        // Sixteen zero ints, 64 bytes, bring the total to 106, the value getSize reports.
        for (int i = 0; i < 16; i++) {
            out.writeInt(0);
        }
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
    public int compareTo(@NotNull Entry o) {
        return (this == o ? 0 : -1);
    }
}
