/*
 * Reads and writes the symbol-table load command body: symbol offset, symbol count, string table
 * offset and string table size, as four 32-bit ints in that order.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SymtabCommand extends RawCommand {
    /**
     * 24 bytes is the 16 body bytes handled here plus 8 for the command's two leading header ints.
     */
    public static final int SIZE = 24;

    private int symoff;
    private int nsyms;
    private int stroff;
    private int strsize;

    public SymtabCommand(int cmd) {
        super(cmd);
    }

    /**
     * Must read in the same order writeBody writes, or a round trip would swap fields.
     */
    @Override
    public void readBody(ByteBuffer buf, boolean asIs) throws IOException {
        symoff = buf.getInt();
        nsyms = buf.getInt();
        stroff = buf.getInt();
        strsize = buf.getInt();
    }

    @Override
    public void writeBody(ByteBuffer buf, boolean asIs) throws IOException {
        buf.putInt(symoff);
        buf.putInt(nsyms);
        buf.putInt(stroff);
        buf.putInt(strsize);
    }
    
    public int getSymoff() {
        return symoff;
    }

    public int getNsyms() {
        return nsyms;
    }

    public int getStroff() {
        return stroff;
    }

    public int getStrsize() {
        return strsize;
    }

    @Override
    public String toString() {
        return "SymtabCommand{" +
                "symoff=" + symoff +
                ", nsyms=" + nsyms +
                ", stroff=" + stroff +
                ", strsize=" + strsize +
                '}';
    }
}
