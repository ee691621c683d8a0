/*
 * Writes a fixed 16-byte header whose only varying field is the index, stored as a 16-bit value.
 * getSize sums the written widths 4+4+1+1+2+4.
 */
package com.install4j.dmg.hfs;

import java.io.DataOutput;
import java.io.IOException;

public class PartitionHeader {
  private int index;

  public PartitionHeader(int index) {
    this.index = index;
  }

  public void writeTo(DataOutput out) throws IOException {
    out.writeInt(0x63);
    out.writeInt(0x63);
    out.writeByte(0); // number of data entries
    out.writeByte(0); // number of reserved entries
    out.writeShort(index);
    out.writeInt(0);
  }

  public static int getSize() {
    return 4 + 4 + 1 + 1 + 2 + 4;
  }
}
