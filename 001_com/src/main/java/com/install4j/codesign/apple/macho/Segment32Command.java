/*
 * Parses and rewrites a 32-bit segment command body: the segment name bytes held by
 * SegmentCommand, then eight ints from vmaddr to flags. Getters widen the int fields to long and
 * setters narrow them back, so the class provides the long-based accessors declared by
 * SegmentCommand.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;

class Segment32Command extends SegmentCommand {
  private int vmaddr;
  private int vmsize;
  private int fileoff;
  private int filesize;
  private int maxprot;
  private int initprot;
  private int nsects;
  private int flags;

  public Segment32Command(int contentSize) {
    super(contentSize);
  }

  @Override
  public void readBody(ByteBuffer bb, boolean bigEndian) throws IOException {
    // The name is read into the superclass array, so that array's length decides how many bytes
    // come before vmaddr.
    bb.get(segname);
    vmaddr = bb.getInt();
    vmsize = bb.getInt();
    fileoff = bb.getInt();
    filesize = bb.getInt();
    maxprot = bb.getInt();
    initprot = bb.getInt();
    nsects = bb.getInt();
    flags = bb.getInt();
  }

  @Override
  public void writeBody(ByteBuffer bb, boolean bigEndian) throws IOException {
    bb.put(segname);
    bb.putInt(vmaddr);
    bb.putInt(vmsize);
    bb.putInt(fileoff);
    bb.putInt(filesize);
    bb.putInt(maxprot);
    bb.putInt(initprot);
    bb.putInt(nsects);
    bb.putInt(flags);
  }

  /**
   * Widening sign-extends, so a field with its top bit set comes back as a negative long.
   */
  @Override
  public long getVmsize() {
    return vmsize;
  }

  @Override
  public void setVmsize(long vmsize) {
    // The cast keeps only the low 32 bits, so a long of 2^32 + 5 is stored as 5.
    this.vmsize = (int) vmsize;
  }

  @Override
  public long getFilesize() {
    return filesize;
  }

  @Override
  public long getFileoff() {
    return fileoff;
  }

  @Override
  public void setFilesize(long filesize) {
    this.filesize = (int) filesize;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  @Override
  public String toString() {
    return "Segment32Command{" +
        "segmentName=" + getSegmentName() +
        ", vmaddr=" + vmaddr +
        ", vmsize=" + vmsize +
        ", fileoff=" + fileoff +
        ", filesize=" + filesize +
        ", maxprot=" + maxprot +
        ", initprot=" + initprot +
        ", nsects=" + nsects +
        ", flags=" + flags +
        '}';
  }
}
