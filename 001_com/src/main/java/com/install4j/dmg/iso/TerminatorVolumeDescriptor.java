/*
 * Type 255 descriptor that ends the set; 7 header bytes plus 2041 zeros fill one 2048-byte sector.
 */
package com.install4j.dmg.iso;

import java.io.IOException;

public class TerminatorVolumeDescriptor extends VolumeDescriptor {

  public TerminatorVolumeDescriptor() {
    super(255);
  }

  @Override
  public void writeTo(HfsDataOutput out) throws IOException {
    super.writeTo(out);
    out.writePadding(2048 - 7);
  }
}
