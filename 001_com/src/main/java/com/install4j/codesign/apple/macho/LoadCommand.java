/*
 * Models one load command as its cmd and size words followed by a payload object chosen from cmd.
 * Reading takes the two words, then createContent picks a BinaryRecord sized to the remaining
 * bytes, and that object consumes those bytes. Writing emits the stored words and then delegates
 * to the payload. The size word is never derived from the content, so whoever changes a payload
 * must keep the size consistent; MachHeader sums these sizes.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;

public class LoadCommand {
  public static final int REQ_DYLD = 0x80000000;
  public static final int SEGMENT = 0x1;
  public static final int SYMTAB = 0x2;
  public static final int DYSYMTAB = 0xb;
  public static final int LOAD_DYLIB = 0xc;
  public static final int ID_DYLIB = 0xd;
  public static final int SEGMENT_64 = 0x19;
  public static final int UUID = 0x1b;
  public static final int FUNCTION_STARTS = 0x1d;
  public static final int DYLD_ENVIRONMENT = 0x1e;
  public static final int REQ_DYLD_ROUTINES = 0x8000001f;
  public static final int DYLD_INFO_ONLY = 0x22;
  public static final int REQ_DYLD_WEAK = 0x80000022;
  public static final int ENCRYPTION_INFO = 0x31;
  public static final int ENCRYPTION_INFO_64 = 0x32;
  public static final int VERSION_MIN_MACOSX = 0x24;

  private int cmd;
  private int size;
  /**
   * When created with the no-argument constructor, this member is <code>null</code> until
   * {@link #read(ByteBuffer, boolean)} is called.
   */
  private BinaryRecord content;

  @SuppressWarnings("unused")
  public LoadCommand() {
  }

  @SuppressWarnings("SameParameterValue")
  public LoadCommand(int cmd, int size, BinaryRecord content) {
    this.cmd = cmd;
    this.size = size;
    this.content = content;
  }

  /**
   * Subtracts the two header ints, so a command of size 0x10 has 8 payload bytes.
   */
  static int payloadSize(int loadCommandSize) {
    return loadCommandSize - 8;
  }

  public void read(ByteBuffer bb, boolean bigEndian) throws IOException {
    cmd = bb.getInt();
    size = bb.getInt();

    // Every read creates a new content object, replacing any earlier one.
    createContent();
    content.read(bb, bigEndian);
  }

  public void write(ByteBuffer bb, boolean bigEndian) throws IOException {
    // cmd and size are written as stored, not recomputed from the content.
    bb.putInt(cmd);
    bb.putInt(size);

    content.write(bb, bigEndian);
  }

  public int getSize() {
    return size;
  }

  /**
   * Commands without a dedicated class fall back to RawCommand. It keeps the payload bytes and
   * writes them back unchanged.
   */
  private void createContent() {
    int contentSize = payloadSize(size);
    if (cmd == FUNCTION_STARTS) {
      content = new LinkDataCommand(contentSize);
    } else if (cmd == SEGMENT_64) {
      content = new SegmentCommand64(contentSize);
    } else if (cmd == SEGMENT) {
      content = new Segment32Command(contentSize);
    } else if (cmd == ENCRYPTION_INFO_64) {
      content = new EntryListCommand(contentSize);
    } else if (cmd == VERSION_MIN_MACOSX) {
      content = new LinkEditDataCommand(contentSize);
    } else if (cmd == SYMTAB) {
      content = new SymtabCommand(contentSize);
    } else if (cmd == UUID) {
      content = new UuidCommand(contentSize);
    } else if (cmd == ENCRYPTION_INFO) {
      content = new OwnerCommand(contentSize);
    } else {
      content = new RawCommand(contentSize);
    }
  }

  public String toString() {
    return "LoadCommand{" +
        "cmd=" + cmd +
        ", size=" + size +
        ", content=" + content +
        '}';
  }

  public BinaryRecord getContent() {
    return content;
  }

  public int getCmd() {
    return cmd;
  }
}
