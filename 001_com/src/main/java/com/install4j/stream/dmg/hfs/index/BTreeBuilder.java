/*
 * Builds every node of an HFS+ B-tree file in the constructor, from records taken in the order
 * given; this class does not sort them. A node's page id is the list size when it is created, so
 * list order is page id order and writeTo places node n at byte n times nodeSize. Leaves are
 * filled first. Then each index level holds one pointer per node of the level below, until a
 * single node, the root, remains. The header's map record and any map nodes are sized last, once
 * the other nodes are counted.
 */
package com.install4j.stream.dmg.hfs.index;

import com.install4j.a.c.b.index.HeaderNode;
import com.install4j.a.c.b.index.IndexNode;
import com.install4j.a.c.b.index.LeafNode;
import com.install4j.a.c.b.index.MapNode;
import com.install4j.a.c.b.index.PageNode;
import com.install4j.a.c.b.index.entry.Entry;
import com.install4j.a.c.b.index.entry.FillEntry;
import com.install4j.a.c.b.index.entry.HeaderEntry;
import com.install4j.a.c.b.index.entry.PointerEntry;
import com.install4j.a.c.b.index.entry.ZeroEntry;
import com.install4j.dmg.hfs.HfsElement;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lays out an HFS+ B-tree file (catalog, extents overflow or attributes file) from its sorted
 * leaf records: node 0 is the header node, then the leaf nodes, then the index levels up to the
 * root, then map nodes if the header's map record can't mark all nodes.
 */
public class BTreeBuilder implements Tree, HfsElement {
    /**
     * The header node holds the 106-byte header record, the 128-byte user data record and the map
     * record, plus four 2-byte offsets: one per record and one for the free space; the rest of the
     * node is map bytes.
     */
    private static final int HEADER_MAP_OVERHEAD = PageNode.HEADER_SIZE + 106 + 128 + 4 * 2;
    /**
     * A map node has a single record, so only its offset and the free-space offset are taken out.
     */
    private static final int MAP_NODE_OVERHEAD = PageNode.HEADER_SIZE + 2 * 2;

    private final int clumpSize;
    private final int nodeSize;
    private final int maxKeyLength;
    private final boolean variableKeys;
    private final boolean caseSensitive;
    private final List<PageNode> nodes = new ArrayList<>();
    /**
     * Stays null when there are no records; with only one leaf, that leaf is the root.
     */
    private PageNode root;
    private int leafRecords;
    private int lastLeafNode;

    public BTreeBuilder(Collection<? extends Entry> records, int clumpSize, int nodeSize, int maxKeyLength, boolean variableKeys, boolean caseSensitive) {
        this.clumpSize = clumpSize;
        this.nodeSize = nodeSize;
        this.maxKeyLength = maxKeyLength;
        this.variableKeys = variableKeys;
        this.caseSensitive = caseSensitive;
        HeaderNode header = new HeaderNode();
        nodes.add(header);

        List<PageNode> level = new ArrayList<>();
        PageNode current = null;
        int used = 0;
        for (Entry record : records) {
            // Each record costs its size plus a 2-byte offset, and 2 more bytes stay reserved for
            // the free-space offset. For example, with room R = nodeSize - HEADER_SIZE - 2 and
            // 98-byte records, a leaf takes R / 100 records, rounded down, before a new one
            // starts.
            if (current == null || used + record.getSize() + 2 > nodeSize - PageNode.HEADER_SIZE - 2) {
                current = new LeafNode(nodes.size());
                link(level, current);
                used = 0;
            }
            current.addEntry(record);
            used += record.getSize() + 2;
            leafRecords++;
        }
        if (current != null) {
            lastLeafNode = current.getPageId();
        }
        int depth = 1;
        while (level.size() > 1) {
            depth++;
            List<PageNode> parents = new ArrayList<>();
            current = null;
            for (PageNode child : level) {
                PointerEntry pointer = new PointerEntry(child);
                // current is reset to null for each level, so the first pointer always opens a new
                // node before the used value left from the level below is read.
                if (current == null || used + pointer.getSize() + 2 > nodeSize - PageNode.HEADER_SIZE - 2) {
                    current = new IndexNode(nodes.size(), depth);
                    link(parents, current);
                    used = 0;
                }
                current.addEntry(pointer);
                used += pointer.getSize() + 2;
            }
            level = parents;
        }
        root = level.isEmpty() ? null : level.getFirst();

        // map nodes for the nodes the header's map record can't cover
        int headerMapBytes = nodeSize - HEADER_MAP_OVERHEAD;
        int mapNodeBytes = nodeSize - MAP_NODE_OVERHEAD;
        int mapNodes = 0;
        // Each map byte marks eight nodes, and every map node added is itself a node to mark. With
        // 100 header map bytes, the header marks 800 nodes. With 850 other nodes, the loop adds
        // one map node; with a map node of at least 7 bytes, 800 plus that node's bits then cover
        // all 851.
        while ((long) headerMapBytes * 8 + (long) mapNodes * mapNodeBytes * 8 < nodes.size() + mapNodes) {
            mapNodes++;
        }
        int total = nodes.size() + mapNodes;
        header.addEntry(new HeaderEntry(this));
        header.addEntry(new ZeroEntry());
        header.addEntry(new FillEntry(headerMapBytes, total));
        PageNode previous = header;
        long marked = (long) headerMapBytes * 8;
        for (int i = 0; i < mapNodes; i++) {
            // Each map node is told how many nodes are still unmarked by the map bytes before it.
            MapNode mapNode = new MapNode(nodes.size(), new FillEntry(mapNodeBytes, total - marked));
            marked += (long) mapNodeBytes * 8;
            previous.setNextPage(mapNode.getPageId());
            previous = mapNode;
            nodes.add(mapNode);
        }
    }

    private void link(List<PageNode> level, PageNode node) {
        if (!level.isEmpty()) {
            PageNode previous = level.getLast();
            previous.setNextPage(node.getPageId());
            node.setPrevPage(previous.getPageId());
        }
        level.add(node);
        nodes.add(node);
    }

    @Override
    public PageNode getRoot() {
        return root;
    }

    @Override
    public int getLeafRecords() {
        return leafRecords;
    }

    @Override
    public int getLastLeafNode() {
        return lastLeafNode;
    }

    @Override
    public int getNodeSize() {
        return nodeSize;
    }

    @Override
    public int getMaxKeyLength() {
        return maxKeyLength;
    }

    @Override
    public int getTotalNodes() {
        return nodes.size();
    }

    @Override
    public int getClumpSize() {
        return clumpSize;
    }

    @Override
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public boolean hasVariableKeys() {
        return variableKeys;
    }

    @Override
    public void writeTo(DataOutput dataOut) throws IOException {
        for (PageNode node : nodes) {
            node.writeTo(dataOut, nodeSize);
        }
    }

    @Override
    public long getLength() {
        return (long) nodes.size() * nodeSize;
    }

    @Override
    public String getName() {
        return "B-tree";
    }
}
