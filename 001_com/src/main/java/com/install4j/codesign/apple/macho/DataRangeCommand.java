package com.install4j.codesign.apple.macho;

/**
 * Shared offset and size pair for commands whose data lies in __LINKEDIT. Subclasses read and
 * write the pair.
 */
public abstract class DataRangeCommand extends RawCommand {

    private int dataoff; /* file offset of data in __LINKEDIT segment */
    private int datasize; /* file size of data in __LINKEDIT segment  */

    public DataRangeCommand(int cmd) {
        super(cmd);
    }

    public int getDataoff() {
        return dataoff;
    }

    public void setDataoff(int dataoff) {
        this.dataoff = dataoff;
    }

    public int getDatasize() {
        return datasize;
    }

    public void setDatasize(int datasize) {
        this.datasize = datasize;
    }
}
