/*
 * One B-tree node page. It holds entries in the order they are added, which is not sorted, along
 * with links to the previous and next pages. writeTo emits a 14-byte descriptor, the entries, zero
 * fill, and then a table of 2-byte entry offsets that ends exactly at nodeSize.
 */
package com.install4j.a.c.b.index;

import com.install4j.a.c.b.index.entry.Entry;
import com.install4j.stream.TarReader;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public abstract class PageNode {

    /**
     * nextPage 4 + prevPage 4 + type 1 + level 1 + count 2 + reserved 2 = 14 bytes.
     */
    public static final int HEADER_SIZE = 14;

    static final int VERSION = 2;

    public enum PageType {
        LEAF(-1), INDEX(0), HEADER(1), MAP(2);

        private final int code;

        PageType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public abstract PageType getType();

    public abstract int getLevel();

    private final int pageId;
    /**
     * Sibling links default to 0 until setPrevPage and setNextPage are called.
     */
    private int prevPage;

    private int nextPage;
    private ArrayList<Entry> entries = new ArrayList<>();

    public PageNode(int pageId) {
        this.pageId = pageId;
    }

    public void addEntry(Entry entry) {
        entries.add(entry);
    }

    public Entry getFirstEntry() {
        if (entries.isEmpty()) {
            return null;
        }
        return entries.getFirst();
    }

    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    public void setPrevPage(int prevPage) {
        this.prevPage = prevPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public int getPageId() {
        return pageId;
    }

    public void writeTo(DataOutput out, int nodeSize) throws IOException {
        // The table has one more slot than there are entries; the extra slot holds where free
        // space begins.
        int[] offsets = new int[entries.size() + 1];
        out.writeInt(nextPage);
        out.writeInt(prevPage);
        out.writeByte(getType().getCode());
        out.writeByte(getLevel());
        out.writeShort(entries.size());
        out.writeShort(0); // reserved
        int pos = HEADER_SIZE;
        for (int i = 0; i < entries.size(); i++) {
            offsets[i] = pos;
            pos += entries.get(i).getSize();
            entries.get(i).write(out);
        }
        offsets[entries.size()] = pos;
        // The zero fill makes the page exactly nodeSize bytes. For example, nodeSize 4096 with two
        // 100-byte entries gives pos 214 and a 6-byte table, so 3876 zeros are written.
        TarReader.writeZeros(out, nodeSize - pos - offsets.length * 2);
        // Offsets are written last first, so the first entry's offset, 14, occupies the final two
        // bytes of the page.
        for (int i = offsets.length - 1; i >= 0; i--) {
            int offset = offsets[i];
            out.writeShort(offset);
        }
    }
}
