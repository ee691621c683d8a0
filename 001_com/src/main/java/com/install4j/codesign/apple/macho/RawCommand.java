/*
 * Base payload that copies a command's bytes into its own buffer of the payload size and lets
 * subclasses parse or update fields inside it. write copies the whole buffer after writeBody, so
 * any bytes a subclass does not parse are written back unchanged.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;

class RawCommand implements BinaryRecord {
  private ByteBuffer data;

  public RawCommand(int size) {
    data = ByteBuffer.allocate(size);
  }

  @Override
  public final void read(ByteBuffer bb, boolean bigEndian) throws IOException {
    // The copy takes the outer buffer's byte order, so the subclasses' getInt and putInt follow
    // that order rather than the bigEndian flag.
    data.order(bb.order());
    // Exactly the payload size is taken from bb, so a subclass that parses past it fails on this
    // copy instead of reading into the next command.
    bb.get(data.array());
    readBody(data, bigEndian);
  }

  @Override
  public final void write(ByteBuffer bb, boolean bigEndian) throws IOException {
    data.order(bb.order());
    // Fields are written over the copy from position 0, and then the whole copy is emitted.
    writeBody(data.position(0), bigEndian);
    bb.put(data.position(0));
  }

  @SuppressWarnings({"unused", "RedundantThrows"})
  protected void readBody(ByteBuffer bb, boolean bigEndian) throws IOException {
  }

  @SuppressWarnings({"unused", "RedundantThrows"})
  protected void writeBody(ByteBuffer bb, boolean bigEndian) throws IOException {
  }
}
