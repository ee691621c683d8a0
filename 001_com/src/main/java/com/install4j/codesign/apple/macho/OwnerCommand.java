/*
 * Load-command body of a 16-byte name field followed by two longs, offset and size. SIZE 40 is the
 * full command: 8 header bytes plus 16 + 8 + 8, which leaves a 32-byte body buffer.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class OwnerCommand extends RawCommand {
  private byte[] owner = new byte[16];
  private long offset;
  private long size;

  public static final int SIZE = 40;

  public OwnerCommand(String owner, long offset, long size) {
    super(SIZE - 8);
    this.owner = encodeOwner(owner);
    this.size = size;
    this.offset = offset;
  }

  public OwnerCommand(int contentSize) {
    super(contentSize);
  }

  @Override
  public void readBody(ByteBuffer bb, boolean bigEndian) throws IOException {
    // Fills the existing 16-byte array in place, so exactly 16 bytes are consumed.
    bb.get(this.owner);
    this.offset = bb.getLong();
    this.size = bb.getLong();
  }

  @Override
  public void writeBody(ByteBuffer bb, boolean bigEndian) throws IOException {
    bb.put(owner);
    bb.putLong(offset);
    bb.putLong(size);
  }

  /**
   * Encodes the name as UTF-8 and pads it with zeros to 16 bytes. The limit counts bytes, not
   * characters: "abc" fills 3 bytes plus 13 zeros, while six 3-byte characters (18 bytes) are
   * rejected.
   */
  private static byte[] encodeOwner(String owner) {
    byte[] ownerField = new byte[16];
    byte[] ownerBytes = owner.getBytes(StandardCharsets.UTF_8);

    if (ownerBytes.length > ownerField.length) {
      throw new IllegalArgumentException("Owner name too long");
    }

    System.arraycopy(ownerBytes, 0, ownerField, 0, ownerBytes.length);

    return ownerField;
  }
}
