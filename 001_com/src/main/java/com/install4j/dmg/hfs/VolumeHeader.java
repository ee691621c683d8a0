/*
 * Writes the volume header: fixed signature, version and attribute words, four date slots, file
 * and folder counts, block size and count, next id, a raw modification time, then five fork
 * records. Counts and dates are read from the CatalogWriter at the moment writeTo runs.
 */
package com.install4j.dmg.hfs;

import com.install4j.stream.dmg.hfs.CatalogWriter;
import com.install4j.stream.dmg.hfs.HfsUtil;

import java.io.DataOutput;
import java.io.IOException;

public class VolumeHeader {
  private final CatalogWriter volumeInfo;
  private final ForkData allocationFork;
  private final ForkData catalogFork;
  private final ForkData extentsFork;
  private final ForkData attributesFork;

  public VolumeHeader(CatalogWriter volumeInfo, ForkData allocationFork, ForkData catalogFork, ForkData extentsFork, ForkData attributesFork) {
    this.volumeInfo = volumeInfo;
    this.allocationFork = allocationFork;
    this.catalogFork = catalogFork;
    this.extentsFork = extentsFork;
    this.attributesFork = attributesFork;
  }

  public int getSize() {
    // Must equal the bytes writeTo emits; the fixed fields before the forks sum to 112, and each
    // of the five forks adds ForkData.getSize().
    return 2 + 2 + 4 + 4 + 4 + 4 * 4 + 4 * 2 + 4 * 8 + 8 + 4 * 6 + 8 + ForkData.getSize() * 5;
  }

  public void writeTo(DataOutput out) throws IOException {
    out.writeShort(0x482B);
    out.writeShort(4);
    out.writeInt(0x80000100);
    out.writeInt(0x31302E30);
    out.writeInt(0);

    // DATES
    HfsUtil.writeDate(out, volumeInfo.getCreationTime());
    // The same creation time fills all four date slots.
    HfsUtil.writeDate(out, volumeInfo.getCreationTime());
    HfsUtil.writeDate(out, volumeInfo.getCreationTime());
    HfsUtil.writeDate(out, volumeInfo.getCreationTime());

    // COUNTS
    out.writeInt(volumeInfo.getFileCount());
    out.writeInt(volumeInfo.getFolderCount());

    out.writeInt(4096);
    out.writeInt(volumeInfo.getBlockCount());
    out.writeInt(0);
    out.writeInt(0);

    out.writeInt(4096);
    out.writeInt(4096);
    out.writeInt(volumeInfo.getNextId());
    out.writeInt(1);
    out.writeLong(1);
    out.writeInt(0);
    out.writeInt(0);
    out.writeInt(0);
    out.writeInt(0);
    out.writeInt(0);
    out.writeInt(0);
    out.writeLong(volumeInfo.getModificationTime());

    // Forks are written in attributes, catalog, allocation, extents order, not constructor order,
    // followed by an empty startup fork. Reordering them changes the header layout.
    attributesFork.writeTo(out);
    catalogFork.writeTo(out);
    allocationFork.writeTo(out);
    extentsFork.writeTo(out);
    new ForkData(0, 4096, new ExtentDescriptor(0, 0)).writeTo(out); // startup file
  }
}
