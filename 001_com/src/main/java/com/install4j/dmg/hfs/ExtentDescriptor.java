/*
 * Holds one HFS+ extent and writes it as two big-endian 32-bit ints, start block then block count;
 * writeEmpty writes an all-zero descriptor of the same length.
 */
package com.install4j.dmg.hfs;

import java.io.DataOutput;
import java.io.IOException;

/**
 * An HFS+ extent: a run of blockCount allocation blocks from startBlock.
 */
public class ExtentDescriptor {
  private final int startBlock;
  private final int blockCount;

  public ExtentDescriptor(int startBlock, int blockCount) {
    this.startBlock = startBlock;
    this.blockCount = blockCount;
  }

  public int getStartBlock() {
    return startBlock;
  }

  public int getBlockCount() {
    return blockCount;
  }

  public void writeTo(DataOutput out) throws IOException {
    out.writeInt(startBlock);
    out.writeInt(blockCount);
  }

  public static void writeEmpty(DataOutput out) throws IOException {
    out.writeInt(0);
    out.writeInt(0);
  }

  /**
   * Eight bytes: the two 4-byte ints that writeTo and writeEmpty each write.
   */
  public static int getSize() {
    return 8;
  }
}
