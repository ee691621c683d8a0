/*
 * Parses and rewrites a 64-bit segment load command. readBody reads the name, addresses, sizes,
 * protections, section count and flags, and for the __TEXT segment also its section records.
 * writeBody writes the same fixed fields back in the same order. Sizes and flags can be changed
 * between read and write, and findSection looks up a parsed __TEXT section by name.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SegmentCommand64 extends SegmentCommand {

    public static final String TEXT_SEGMENT_NAME = "__TEXT";

    private long vmaddr;
    private long vmsize;
    private long fileoff;
    private long filesize;
    private int maxprot;
    private int initprot;
    private int nsects;
    private int flags;

    /**
     * Filled by readBody only for the __TEXT segment; stays empty for every other segment.
     */
    private final List<Section64> sections = new ArrayList<>();

    public SegmentCommand64(int cmd) {
        super(cmd);
    }

    @Override
    public void readBody(ByteBuffer buf, boolean asIs) throws IOException {
        buf.get(segname);
        vmaddr = buf.getLong();
        vmsize = buf.getLong();
        fileoff = buf.getLong();
        filesize = buf.getLong();
        maxprot = buf.getInt();
        initprot = buf.getInt();
        nsects = buf.getInt();
        flags = buf.getInt();

        // Each Section64 consumes 80 bytes, leaving buf after the last section record. Other
        // segments leave buf right after the fixed fields.
        if (nsects > 0 && TEXT_SEGMENT_NAME.equals(getSegmentName())) {
            for (int i=0; i<nsects; i++) {
                sections.add(new Section64(buf));
            }
        }
    }

    /**
     * Writes only the fixed fields, in read order; nsects is written as read, and no section
     * records are written here.
     */
    @Override
    public void writeBody(ByteBuffer buf, boolean asIs) throws IOException {
        buf.put(segname);
        buf.putLong(vmaddr);
        buf.putLong(vmsize);
        buf.putLong(fileoff);
        buf.putLong(filesize);
        buf.putInt(maxprot);
        buf.putInt(initprot);
        buf.putInt(nsects);
        buf.putInt(flags);
    }

    /**
     * Arrays.copyOf pads or truncates the name to the 16-byte field, so the byte comparison
     * matches the NUL-padded stored name; e.g. "__text" becomes 6 bytes plus 10 zeros. Returns
     * null when nothing matches, including for segments whose sections were not parsed.
     */
    public Section64 findSection(String sectionName) {
        byte[] sectionBytes = Arrays.copyOf(sectionName.getBytes(StandardCharsets.UTF_8), Section64.NAME_LENGTH);
        for (Section64 section : sections) {
            if (Arrays.equals(section.sectname, sectionBytes)) {
                return section;
            }
        }
        return null;
    }

    @Override
    public long getVmsize() {
        return vmsize;
    }

    @Override
    public void setVmsize(long vmsize) {
        this.vmsize = vmsize;
    }
    @Override
    public long getFilesize() {
        return filesize;
    }

    @Override
    public long getFileoff() {
        return fileoff;
    }

    @Override
    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "Segment64Command{" +
                "segmentName=" + getSegmentName() +
                ", vmaddr=" + vmaddr +
                ", vmsize=" + vmsize +
                ", fileoff=" + fileoff +
                ", filesize=" + filesize +
                ", maxprot=" + maxprot +
                ", initprot=" + initprot +
                ", nsects=" + nsects +
                ", flags=" + flags +
                '}';
    }

    /**
     * One 80-byte section record: two 16-byte names, two longs and eight ints.
     */
    public static class Section64 {
        private static final int NAME_LENGTH = 16;

        private final byte[] sectname = new byte[NAME_LENGTH];
        private final byte[] segname = new byte[NAME_LENGTH];
        private final long addr;
        private final long size;
        private final int offset;
        private final int align;
        private final int reloff;
        private final int nreloc;
        private final int flags;
        private final int reserved1;
        private final int reserved2;
        private final int reserved3;

        /**
         * Reads the fields in record order, advancing buf by exactly 80 bytes.
         */
        public Section64(ByteBuffer buf) {
            buf.get(sectname);
            buf.get(segname);

            addr = buf.getLong();
            size = buf.getLong();
            offset = buf.getInt();
            align = buf.getInt();
            reloff = buf.getInt();
            nreloc = buf.getInt();
            flags = buf.getInt();
            reserved1 = buf.getInt();
            reserved2 = buf.getInt();
            reserved3 = buf.getInt();
        }

        public long getSize() {
            return size;
        }

        public int getOffset() {
            return offset;
        }
    }

}
