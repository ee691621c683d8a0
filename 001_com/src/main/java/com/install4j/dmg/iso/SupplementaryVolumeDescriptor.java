/*
 * Descriptor with the primary layout but type 2. The volume name is written as UTF-16, and a
 * non-zero escape sequence fills the 32-byte field that the primary leaves all zero.
 */
package com.install4j.dmg.iso;

public class SupplementaryVolumeDescriptor extends PrimaryVolumeDescriptor {

  public SupplementaryVolumeDescriptor(String systemName, int volumeSpaceSize, int pathTableSize, int pathTableLocation, int volumeSetSize, FileNode rootDirectory) {
    super(2, systemName, volumeSpaceSize, pathTableSize, pathTableLocation, volumeSetSize, rootDirectory);
  }

  @Override
  protected boolean usesJoliet() {
    return true;
  }

  @Override
  protected byte[] getEscapeSequence() {
    byte[] escapeSequence = new byte[32];
    escapeSequence[0] = 0x25;
    escapeSequence[1] = 0x2F;
    escapeSequence[2] = 0x45;

    return escapeSequence;
  }
}
