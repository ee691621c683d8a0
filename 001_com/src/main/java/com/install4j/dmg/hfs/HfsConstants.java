/*
 * Shared 16-byte constant blocks: one signature, a padding block and three reserved blocks, the
 * last four all zero. The arrays are public and mutable, so callers must only read them.
 */
package com.install4j.dmg.hfs;

public class HfsConstants {
  public static final byte[] padding = new byte[16];
  public static final byte[] signature = new byte[]{
      'f', 'd', 'r', 'p', 'M', 'A', 'C', 'S', -128, 0, 0, 0, 0, 0, 0, 0
  };

  public static final byte[] reserved1 = new byte[16];
  public static final byte[] reserved2 = new byte[16];
  public static final byte[] reserved3 = new byte[16];
}
