/*
 * Thread record that maps an item's own entry id back to its parent id and name. Its key holds the
 * target's entry id and an empty name. The body adds a type code, a reserved short, the target's
 * parent key id and the target's name. The type is FILE_THREAD for file targets and FOLDER_THREAD
 * for everything else.
 */
package com.install4j.a.c.b.catalog;

import com.install4j.stream.dmg.hfs.HfsUtil;

import java.io.DataOutput;
import java.io.IOException;

public class ThreadRecord extends CatalogRecord {

    private final ItemNode target;

    public ThreadRecord(ItemNode target) {
        super("");
        this.target = target;
    }

    @Override
    public int getSize() {
        // These extra terms match, one for one, the fields that write appends after the key.
        return super.getSize() +
                2 + // record type
                2 + // reserved
                4 + // parent id
                HfsUtil.stringByteLength(target.getNodeName());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        super.write(out);
        out.writeShort(getRecordType().getCode());
        out.writeShort(0);
        out.writeInt(target.getKeyId());
        HfsUtil.writeUnicodeString(out, target.getNodeName());
    }

    @Override
    public RecordType getRecordType() {
        return target.getRecordType() == RecordType.FILE ? RecordType.FILE_THREAD : RecordType.FOLDER_THREAD;
    }

    /**
     * The ids are swapped relative to the target: this key is the target's own entry id, and
     * getEntryId returns the target's parent key id.
     */
    @Override
    public int getKeyId() {
        return target.getEntryId();
    }

    @Override
    public int getEntryId() {
        return target.getKeyId();
    }
}
