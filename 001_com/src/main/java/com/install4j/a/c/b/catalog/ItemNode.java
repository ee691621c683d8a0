/*
 * Catalog record for a file system item linked to its parent folder. Its key id is the parent's
 * entry id, or the ROOT_PARENT id when there is no parent. Every construction with a parent
 * increments that parent's child count, and FolderNode writes that count into its record.
 */
package com.install4j.a.c.b.catalog;

import com.install4j.dmg.hfs.ReservedFileId;

public abstract class ItemNode extends CatalogRecord {

    private final FolderNode parent;
    private final int entryId;
    private final long time;
    private final int flags;
    private boolean readOnly = false;

    /**
     * Type bits in octal mode form: 004<<12 is 040000 (folder), 010<<12 is 0100000 (file) and
     * 012<<12 is 0120000 (symlink).
     */
    protected final int attrFolder = 004<<12;
    protected final int attrFile = 010<<12;
    protected final int attrSymlink = 012<<12;

    private static final int READ_ONLY_BIT = 4;

    public ItemNode(FolderNode parent, int entryId, String nodeName, long time, int flags) {
        super(nodeName);
        this.parent = parent;
        this.entryId = entryId;
        this.time = time;
        this.flags = flags;
        // Each constructed child counts once, so building the same item twice inflates the
        // parent's count.
        if (parent != null) {
            parent.incrementChildCount();
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    protected final int getReadOnlyBits() {
        return readOnly ? READ_ONLY_BIT : 0;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int getEntryId() {
        return entryId;
    }

    public int getFlags() {
        return flags;
    }

    public FolderNode getParent() {
        return parent;
    }

    @Override
    public int getKeyId() {
        return parent == null ? ReservedFileId.ROOT_PARENT.getId() : parent.getEntryId();
    }
}
