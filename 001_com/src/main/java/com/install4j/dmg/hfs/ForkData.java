/*
 * Serializes one fork record: a 64-bit length, the block count, the given extent's own block
 * count, then that extent followed by seven empty extents, eight extent slots in all. getSize must
 * match this layout, so change both together.
 */
package com.install4j.dmg.hfs;

import java.io.DataOutput;
import java.io.IOException;

public class ForkData {
  private final long length;
  private final int blockCount;
  private final ExtentDescriptor extents;

  public ForkData(long length, int blockCount, ExtentDescriptor extents) {
    this.length = length;
    this.blockCount = blockCount;
    this.extents = extents;
  }

  public void writeTo(DataOutput out) throws IOException {
    out.writeLong(length);
    out.writeInt(blockCount);
    out.writeInt(extents.getBlockCount());
    extents.writeTo(out);
    for(int i=0; i<7; i++) {
      ExtentDescriptor.writeEmpty(out);
    }
  }

  public static int getSize() {
    return 8 + 4 + 4 + ExtentDescriptor.getSize() * 8;
  }
}
