/*
 * Reads and writes a load command body of two 32-bit ints, data offset then data size, in the
 * buffer's byte order, with writeBody mirroring readBody.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;

public class LinkEditDataCommand extends DataRangeCommand {
    

    public LinkEditDataCommand(int cmd) {
        super(cmd);
    }

    @Override
    public void readBody(ByteBuffer buf, boolean asIs) throws IOException {
        setDataoff(buf.getInt());
        setDatasize(buf.getInt());
    }

    @Override
    public void writeBody(ByteBuffer buf, boolean asIs) throws IOException {
        buf.putInt(getDataoff());
        buf.putInt(getDatasize());
    }
}
