package com.install4j.dmg.iso;

import java.io.IOException;
import java.util.Date;

/**
 * The fields add up to exactly one 2048-byte sector. The final 653 bytes fill what remains, so any
 * size change elsewhere must adjust them.
 */
public class PrimaryVolumeDescriptor extends VolumeDescriptor {
  private final String systemName;
  private final int volumeSpaceSize;
  private final int pathTableSize;
  private final int pathTableLocation;
  private final int volumeSetSize;
  private final FileNode rootDirectory;

  public PrimaryVolumeDescriptor(String systemName, int volumeSpaceSize, int pathTableSize, int pathTableLocation, int volumeSetSize, FileNode rootDirectory) {
    this(1, systemName, volumeSpaceSize, pathTableSize, pathTableLocation, volumeSetSize, rootDirectory);
  }

  protected PrimaryVolumeDescriptor(int type, String systemName, int volumeSpaceSize, int pathTableSize, int pathTableLocation, int volumeSetSize, FileNode rootDirectory) {
    super(type);
    this.systemName = systemName;
    this.volumeSpaceSize = volumeSpaceSize;
    this.pathTableSize = pathTableSize;
    this.pathTableLocation = pathTableLocation;
    this.volumeSetSize = volumeSetSize;
    this.rootDirectory = rootDirectory;
  }

  protected boolean usesJoliet() {
    return false;
  }

  protected byte[] getEscapeSequence() {
    return new byte[32];
  }

  @Override
  public void writeTo(HfsDataOutput out) throws IOException {
    super.writeTo(out);
    out.writeByte(0); // unused
    // The first 32 bytes stay zero, and the volume name goes in the next 32.
    out.writePadding(32);
    out.writePadded(systemName, 32, usesJoliet());
    out.writePadding(8);
    // The total sector count of the image, as computed in DmgWriter.finish.
    out.writeIntBoth(volumeSpaceSize);
    out.write(getEscapeSequence());
    out.writeShortBoth(0); // volume set size
    out.writeShortBoth(1); // volume sequence number
    out.writeShortBoth(DmgWriter.SECTOR_SIZE); // logical block size
    out.writeIntBoth(pathTableSize);
    out.writeLittleInt(pathTableLocation); // l path table location
    out.writeLittleInt(0); // l path table location optional
    // This receives the big-endian path table location.
    out.writeInt(volumeSetSize); // m path table location
    out.writeInt(0); // m path table location optional
    // The root's own record, 34 bytes.
    rootDirectory.writeRecord(out, FileNode.TYPE_ENTRY);

    out.writePadding(128); // volume set identifier
    out.writePadding(128); // publisher identifier
    out.writePadding(128); // preparer identifier
    out.writePadding(128); // application identifier
    out.writePadding(37); // copyright file identifier
    out.writePadding(37); // abstract file identifier
    out.writePadding(37); // bibliographic file identifier

    Date now = new Date();
    // Four 17-byte dates, all set to the current time.
    out.writeDateText(now); // volume creation date
    out.writeDateText(now); // volume modification date
    out.writeDateText(now); // volume expiration date
    out.writeDateText(now); // volume effective date

    out.writeByte(1); // file structure version
    out.writeByte(0); // unused

    out.writePadding(512); // application use
    out.writePadding(653); // rest of the sector
  }
}
