/*
 * Writes an HFS+ catalog file record: the key from CatalogKey, then fixed fields, permissions,
 * finder bytes and two fork descriptors. getSize must add up exactly to the bytes that write
 * emits. The data fork extent comes from setDataEntry and stays null until that is called. The
 * hidden flag decides which bytes fill the finder area. getName builds a slash-separated path by
 * walking up the parent links.
 */
package com.install4j.a.c.b.catalog;

import com.install4j.stream.dmg.hfs.HfsUtil;
import com.install4j.dmg.hfs.ExtentDescriptor;
import com.install4j.dmg.hfs.ForkData;
import com.install4j.dmg.hfs.HfsConstants;
import com.install4j.dmg.hfs.HfsElement;
import com.install4j.dmg.hfs.PartitionHeader;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class FileNode extends ItemNode implements HfsElement {

    /**
     * Extent of the data fork, passed to ForkData in write; it is null until setDataEntry is
     * called.
     */
    private ExtentDescriptor dataEntry;
    private boolean hidden;

    public FileNode(FolderNode parent, int entryId, String nodeName, long time, int flags) {
        super(parent, entryId, nodeName, time, flags);
    }

    @Override
    public RecordType getRecordType() {
        return RecordType.FILE;
    }

    public void setDataEntry(ExtentDescriptor dataEntry) {
        this.dataEntry = dataEntry;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    protected abstract int getContentFlags();

    /**
     * Each term matches one write call in write, so a field added to one method must be added to
     * the other.
     */
    @Override
    public int getSize() {
        return super.getSize() +
                2 + // record type
                2 + // flags
                4 + // reserved
                4 + // file number
                4 + // date created
                4 + // date modified
                4 + // date backed up
                4 + // user info
                4 + // finder info
                PartitionHeader.getSize() +
                HfsConstants.padding.length +
                HfsConstants.reserved1.length +
                4 + // indirect inode
                4 + // hard link indirect node count
                ForkData.getSize() * 2;
    }


    @Override
    public void write(DataOutput out) throws IOException {
        super.write(out);
        out.writeShort(getRecordType().getCode());
        out.writeShort(getReadOnlyBits());
        out.writeInt(0); // reserved
        out.writeInt(getEntryId());
        // getTime() provides the timestamp for all three dates.
        HfsUtil.writeDate(out, getTime());  // date created
        HfsUtil.writeDate(out, getTime());  // date modified
        HfsUtil.writeDate(out, getTime());  // date backed up
        out.writeInt(0); // user info
        out.writeInt(0); // finder info
        // Type bits are OR-ed with the item's mode; for example, attrFile (0100000 octal) with
        // flags 0644 gives 0100644.
        new PartitionHeader(getContentFlags() | getFlags()).writeTo(out);
        // getSize counts padding.length for this slot, so the signature must be the same length
        // for the record size to stay correct.
        out.write(hidden ? HfsConstants.signature : HfsConstants.padding);
        out.write(HfsConstants.reserved1);
        out.writeInt(0); // indirect node pointer
        out.writeInt(0); // number of extra hard links pointing at the indirect inode
        // The data fork holds the content length with 4096-byte blocks and the assigned extent;
        // the second fork is empty with a zero extent.
        new ForkData(getLength(), 4096, dataEntry).writeTo(out);
        new ForkData(0, 4096, new ExtentDescriptor(0, 0)).writeTo(out);
    }

    @Override
    public String getName() {
        List<String> segments = new ArrayList<String>();
        ItemNode node = this;
        // The walk stops at the node whose parent is null, so the root's name is left out; for
        // example, root, then Apps, then a.txt gives "Apps/a.txt".
        while (node != null && node.getParent() != null) {
            segments.add(node.getNodeName());
            node = node.getParent();
        }
        StringBuilder result = new StringBuilder();
        // Segments were collected child first, so they are appended in reverse to read from the
        // top down.
        for (int i = segments.size() - 1; i >= 0; i--) {
            result.append(segments.get(i));
            if (i > 0) {
                result.append('/');
            }
        }
        return result.toString();
    }


}
