/*
 * Load-command body holding one offset and one size as two ints. The (offset, size) constructor
 * builds a new command of COMMAND_SIZE bytes. The other constructor is used when parsing, with the
 * payload size taken from the command header.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;

public class LinkDataCommand extends RawCommand {

  public static final int COMMAND_SIZE = 0x10;

  private int offset;
  private int size;

  public LinkDataCommand(int offset, int size) {
    // payloadSize strips the 8-byte header: 0x10 - 8 leaves the 8 bytes that hold offset and size.
    super(LoadCommand.payloadSize(COMMAND_SIZE));
    this.offset = offset;
    this.size = size;
  }

  public LinkDataCommand(int contentSize) {
    super(contentSize);
  }

  @Override
  public void readBody(ByteBuffer bb, boolean bigEndian) throws IOException {
    offset = bb.getInt();
    size = bb.getInt();
  }

  @Override
  public void writeBody(ByteBuffer bb, boolean bigEndian) throws IOException {
    bb.putInt(offset);
    bb.putInt(size);
  }

  public int getOffset() {
    return offset;
  }

  @SuppressWarnings("unused")
  public int getSize() {
    return size;
  }

  @Override
  public String toString() {
    return "LinkDataCommand{" +
        "offset=" + offset +
        ", size=" + size +
        '}';
  }
}
