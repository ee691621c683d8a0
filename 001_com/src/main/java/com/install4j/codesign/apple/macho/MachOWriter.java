package com.install4j.codesign.apple.macho;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * Reads and edits a thin (single architecture) Mach-O binary in memory: its header and load
 * commands, the __LINKEDIT segment and the code signature, the embedded Info.plist and the minimum
 * OS version. Edits of the load commands are written back by writeHeader.
 */
public class MachOWriter {
    private static final int MAGIC_32 = 0xfeedface;
    private static final int MAGIC_64 = 0xfeedfacf;
    private static final int CODE_SIGNATURE = 0x1d;
    private static final int BUILD_VERSION = 0x32;
    private static final String LINKEDIT = "__LINKEDIT";
    private static final long PAGE_SIZE = 0x4000;

    /**
     * The data is not a Mach-O binary of a known layout.
     */
    public static class InvalidMachoException extends IOException {
        public InvalidMachoException(File file) {
            super(file + " is not a Mach-O file");
        }

        public InvalidMachoException(String message) {
            super(message);
        }
    }

    /**
     * File offset and size of the __TEXT segment.
     */
    public static class TextSegment {
        private final long fileOffset;
        private final long fileSize;

        TextSegment(long fileOffset, long fileSize) {
            this.fileOffset = fileOffset;
            this.fileSize = fileSize;
        }

        public long getFileOffset() {
            return fileOffset;
        }

        public long getFileSize() {
            return fileSize;
        }
    }

    private ByteBuffer buffer;
    private final boolean is64;
    private final MachHeader header = new MachHeader();
    private final List<LoadCommand> commands = new ArrayList<>();
    private final int commandsStart;
    private int commandsSpace;

    public MachOWriter(ByteBuffer data) throws IOException {
        buffer = ByteBuffer.allocate(data.remaining());
        buffer.put(data.duplicate());
        buffer.flip();
        if (buffer.limit() < 28) {
            throw new InvalidMachoException("file too short for a Mach-O header");
        }
        int magic = buffer.order(ByteOrder.BIG_ENDIAN).getInt(0);
        if (magic == MAGIC_32 || magic == MAGIC_64) {
            buffer.order(ByteOrder.BIG_ENDIAN);
        } else if (Integer.reverseBytes(magic) == MAGIC_32 || Integer.reverseBytes(magic) == MAGIC_64) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        } else {
            throw new InvalidMachoException("unknown Mach-O magic " + Integer.toHexString(magic));
        }
        is64 = buffer.getInt(0) == MAGIC_64;
        buffer.position(4);
        header.read(buffer, is64);
        commandsStart = buffer.position();
        for (int i = 0; i < header.getNcmds(); i++) {
            LoadCommand command = new LoadCommand();
            command.read(buffer, is64);
            commands.add(command);
        }
        commandsSpace = buffer.position() - commandsStart;
    }

    public int getCpuTypeCode() {
        return header.getCpuTypeCode();
    }

    public int getCpuSubtype() {
        return header.getCpuSubtype();
    }

    public CpuArchitecture getCpuType() {
        return header.getCpuType();
    }

    public boolean isExecutable() {
        return header.isExecutable();
    }

    /**
     * The whole binary; the returned buffer has its own position and limit.
     */
    public ByteBuffer getBuffer() {
        return buffer.duplicate().order(buffer.order()).position(0);
    }

    public ByteBuffer getData() {
        return getBuffer();
    }

    public void setPosition(int position) {
        buffer.position(position);
    }

    public void write(byte[] bytes) {
        buffer.put(bytes);
    }

    /**
     * Writes the header and the load commands; space left by removed commands is zeroed.
     */
    public void writeHeader() throws IOException {
        header.updateFromCommands(commands);
        buffer.position(4);
        header.write(buffer, is64);
        for (LoadCommand command : commands) {
            command.write(buffer, is64);
        }
        int end = buffer.position();
        int used = end - commandsStart;
        for (int i = used; i < commandsSpace; i++) {
            buffer.put((byte)0);
        }
        commandsSpace = Math.max(commandsSpace, used);
    }

    public void addLoadCommand(LoadCommand command) throws IOException {
        int used = 0;
        for (LoadCommand existing : commands) {
            used += existing.getSize();
        }
        if (commandsStart + used + command.getSize() > firstSectionOffset()) {
            throw new InvalidMachoException("no room for another load command");
        }
        commands.add(command);
    }

    /**
     * Removes the code signature load command; the signature data itself stays until the file is
     * cut with prepareForSigning.
     */
    public boolean removeCodeSignature() {
        for (Iterator<LoadCommand> iterator = commands.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getCmd() == CODE_SIGNATURE) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Drops an existing signature: the command goes and the file ends where the signature began.
     */
    public void prepareForSigning() {
        for (LoadCommand command : commands) {
            if (command.getCmd() == CODE_SIGNATURE && command.getContent() instanceof LinkDataCommand signature) {
                buffer.limit(signature.getOffset());
                setLinkEditEnd(signature.getOffset());
                break;
            }
        }
        removeCodeSignature();
    }

    /**
     * Lets __LINKEDIT end at the given file offset (its memory size rounded up to pages).
     */
    public void setLinkEditEnd(long end) {
        for (LoadCommand command : commands) {
            if (command.getContent() instanceof SegmentCommand segment && LINKEDIT.equals(segment.getSegmentName())) {
                segment.setFilesize(end - segment.getFileoff());
                segment.setVmsize((segment.getFilesize() + PAGE_SIZE - 1) / PAGE_SIZE * PAGE_SIZE);
            }
        }
    }

    /**
     * Extends the file by count zero bytes at its end.
     */
    public void growLinkEdit(long count) {
        if (count <= 0) {
            return;
        }
        ByteBuffer grown = ByteBuffer.allocate(buffer.limit() + (int)count).order(buffer.order());
        grown.put(buffer.duplicate().position(0));
        grown.position(0);
        buffer = grown;
    }

    public void addSection(String owner, byte[] data) throws IOException {
        prepareForSigning();
        int limit = buffer.limit();
        long start = (limit + 15) / 16 * 16;
        growLinkEdit(start + data.length - limit);
        buffer.put((int)start, data);
        setLinkEditEnd(start + data.length);
        addLoadCommand(new LoadCommand(LoadCommand.ENCRYPTION_INFO, OwnerCommand.SIZE, new OwnerCommand(owner, start, data.length)));
        writeHeader();
    }

    public Optional<TextSegment> findTextSegment() {
        for (LoadCommand command : commands) {
            if (command.getContent() instanceof SegmentCommand segment && SegmentCommand64.TEXT_SEGMENT_NAME.equals(segment.getSegmentName())) {
                return Optional.of(new TextSegment(segment.getFileoff(), segment.getFilesize()));
            }
        }
        return Optional.empty();
    }

    private SegmentCommand64.Section64 findPlistSection() {
        for (LoadCommand command : commands) {
            if (command.getContent() instanceof SegmentCommand64 segment) {
                SegmentCommand64.Section64 section = segment.findSection("__info_plist");
                if (section != null) {
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * The Info.plist linked into the __TEXT,__info_plist section, or null.
     */
    public byte[] getEmbeddedPlist() {
        SegmentCommand64.Section64 section = findPlistSection();
        if (section == null) {
            return null;
        }
        byte[] bytes = new byte[(int)section.getSize()];
        buffer.get(section.getOffset(), bytes);
        return bytes;
    }

    /**
     * Replaces the embedded Info.plist by one of the same length.
     */
    public void replaceEmbeddedPlist(byte[] plist) throws IOException {
        SegmentCommand64.Section64 section = findPlistSection();
        if (section == null || section.getSize() != plist.length) {
            throw new InvalidMachoException("embedded plist missing or of other length");
        }
        buffer.put(section.getOffset(), plist);
    }

    /**
     * Raises the minimum OS version (encoded as xxxx.yy.zz in nibbles, e.g. 0xA0900 for 10.9) of
     * the build version or minimum version command to at least the given one.
     */
    public void setMinimumVersion(int version) {
        for (LoadCommand command : commands) {
            if (command.getContent() instanceof EntryListCommand build && command.getCmd() == BUILD_VERSION) {
                if (Integer.compareUnsigned(build.getDataoff(), version) < 0) {
                    build.setDataoff(version);
                }
            } else if (command.getContent() instanceof LinkEditDataCommand minimum && command.getCmd() == LoadCommand.VERSION_MIN_MACOSX) {
                if (Integer.compareUnsigned(minimum.getDataoff(), version) < 0) {
                    minimum.setDataoff(version);
                }
            }
        }
    }

    private long firstSectionOffset() {
        long first = buffer.limit();
        for (LoadCommand command : commands) {
            if (command.getContent() instanceof SegmentCommand segment && segment.getFileoff() == 0 && segment.getFilesize() > 0) {
                SegmentCommand64.Section64 section = segment instanceof SegmentCommand64 segment64 ? segment64.findSection("__text") : null;
                if (section != null) {
                    first = Math.min(first, section.getOffset());
                }
            }
        }
        return first;
    }
}
