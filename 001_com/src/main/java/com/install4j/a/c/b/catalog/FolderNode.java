package com.install4j.a.c.b.catalog;

import com.install4j.stream.dmg.hfs.HfsUtil;
import com.install4j.dmg.hfs.HfsConstants;
import com.install4j.dmg.hfs.PartitionHeader;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A folder record. childCount counts the direct children constructed with this folder as parent.
 */
public class FolderNode extends ItemNode {

    private int childCount;

    public FolderNode(FolderNode parent, int entryId, String nodeName, long time, int flags) {
        super(parent, entryId, nodeName, time, flags);
    }

    @Override
    public int getSize() {
        // Must match the bytes written in write, after the key written by super.write.
        return super.getSize() +
                2 + // record type
                2 + // flags
                4 + // folder dir valence
                4 + // folder ID
                4 + // date created
                4 + // date content modified
                4 + // date attributes modified
                4 + // date accessed
                4 + // date backed up
                PartitionHeader.getSize() +
                HfsConstants.reserved2.length +
                HfsConstants.reserved3.length +
                4 + // indirect inode
                4;  // hard link indirect inode count
    }

    @Override
    public void write(DataOutput out) throws IOException {
        super.write(out);
        out.writeShort(getRecordType().getCode());
        out.writeShort(getReadOnlyBits());
        // Children constructed after this call are not counted.
        out.writeInt(childCount);
        out.writeInt(getEntryId());
        HfsUtil.writeDate(out, getTime()); // date created
        HfsUtil.writeDate(out, getTime()); // date content modified
        HfsUtil.writeDate(out, getTime()); // date attributes modified
        // Access and backup dates are always written as zero.
        out.writeInt(0); // date accessed
        out.writeInt(0); // date backed up
        new PartitionHeader(attrFolder | getFlags()).writeTo(out);
        out.write(HfsConstants.reserved2);
        out.write(HfsConstants.reserved3);
        out.writeInt(0); // indirect pointer
        out.writeInt(0); // additional hard links
    }

    @Override
    public RecordType getRecordType() {
        return RecordType.FOLDER;
    }

    public void incrementChildCount() {
        childCount++;
    }

}
