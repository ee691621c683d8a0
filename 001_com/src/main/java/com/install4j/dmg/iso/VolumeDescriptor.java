/*
 * Writes the 7-byte header that starts every descriptor: a type byte, the five ASCII bytes "CD001"
 * and version 1. Subclasses call it first.
 */
package com.install4j.dmg.iso;

import java.io.IOException;

public abstract class VolumeDescriptor {
  private int type;

  protected VolumeDescriptor(int type) {
    this.type = type;
  }

  public void writeTo(HfsDataOutput out) throws IOException {
    out.writeByte(type);
    out.writeBytes("CD001");
    out.writeByte(0x01);
  }
}
