package com.install4j.stream.dmg.hfs.index;

import com.install4j.a.c.b.index.PageNode;

/**
 * What the header record of an HFS+ B-tree file describes.
 */
public interface Tree {
    PageNode getRoot();

    int getLeafRecords();

    int getLastLeafNode();

    int getNodeSize();

    int getMaxKeyLength();

    int getTotalNodes();

    int getClumpSize();

    boolean isCaseSensitive();

    boolean hasVariableKeys();
}
