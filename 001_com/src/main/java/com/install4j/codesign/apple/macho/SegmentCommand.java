/*
 * Base for segment load commands. It keeps the raw 16-byte name and leaves size and offset fields
 * to subclasses.
 */
package com.install4j.codesign.apple.macho;

import java.nio.charset.StandardCharsets;

public abstract class SegmentCommand extends RawCommand {
    
    protected byte[] segname = new byte[16];

    public SegmentCommand(int cmd) {
        super(cmd);
    }

    public String getSegmentName() {
        // Stops at the first zero byte, or after all 16 bytes if none, since a name filling the
        // field has no terminator.
        int len = 0;
        while(len < segname.length && segname[len] != 0) {
            len++;
        }
        return new String(segname, 0, len, StandardCharsets.UTF_8);
    }

    public abstract long getVmsize();

    public abstract void setVmsize(long vmsize);

    public abstract long getFilesize();

    public abstract void setFilesize(long filesize);

    public abstract long getFileoff();
}
