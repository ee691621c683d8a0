/*
 * Holds the 16-byte UUID load command body, copied verbatim; writeBody puts the whole array, so
 * its length sets how many bytes are written.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;

public class UuidCommand extends RawCommand {
    
    private byte[] uuid = new byte[16];

    public UuidCommand(int cmd) {
        super(cmd);
    }

    @Override
    public void readBody(ByteBuffer buf, boolean asIs) throws IOException {
        buf.get(uuid);
    }

    @Override
    public void writeBody(ByteBuffer buf, boolean asIs) throws IOException {
        buf.put(uuid);
    }

    public void setUuid(byte[] uuid) {
        this.uuid = uuid;
    }
}
