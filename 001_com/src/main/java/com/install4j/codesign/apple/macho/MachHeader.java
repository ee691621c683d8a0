/*
 * Holds the header fields that precede the load commands and reads or writes them in a fixed
 * order, using the buffer's byte order. When the list of load commands changes, updateFromCommands
 * must run before write so that the count and total size written match the commands.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

class MachHeader implements BinaryRecord {
  private int cputype;
  private int cpusubtype;
  private int filetype;
  private int ncmds;
  private int sizeofcmds;
  private int flags;

  @Override
  public void read(ByteBuffer bb, boolean bigEndian) throws IOException {
    cputype = bb.getInt();
    cpusubtype = bb.getInt();
    filetype = bb.getInt();
    ncmds = bb.getInt();
    sizeofcmds = bb.getInt();
    flags = bb.getInt();
    // When bigEndian is set, one extra int follows the six fields. It is skipped on read and
    // written back as zero.
    if (bigEndian) {
      bb.getInt();
    }
  }

  public boolean isExecutable() {
    return filetype == 2;
  }

  @Override
  public void write(ByteBuffer bb, boolean bigEndian) throws IOException {
    bb.putInt(cputype);
    bb.putInt(cpusubtype);
    bb.putInt(filetype);
    bb.putInt(ncmds);
    bb.putInt(sizeofcmds);
    bb.putInt(flags);
    if (bigEndian) {
      bb.putInt(0);
    }
  }

  @SuppressWarnings("WeakerAccess")
  public int getNcmds() {
    return ncmds;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  /**
   * Each command's size already includes its 8-byte header, so the sum covers the whole command
   * area. For example, three commands of 72, 24 and 16 bytes give ncmds 3 and sizeofcmds 112.
   */
  public void updateFromCommands(List<LoadCommand> commands) {
    ncmds = commands.size();
    sizeofcmds = 0;
    for (LoadCommand command : commands) {
      sizeofcmds += command.getSize();
    }
  }

  @SuppressWarnings("unused")
  public CpuArchitecture getCpuType() {
    return CpuArchitecture.fromCode(cputype);
  }

  public int getCpuTypeCode() {
    return cputype;
  }

  public int getCpuSubtype() {
    return cpusubtype;
  }

  public String toString() {
    return "Header{" +
        ", cputype=" + cputype +
        ", cpusubtype=" + cpusubtype +
        ", filetype=" + filetype +
        ", ncmds=" + ncmds +
        ", sizeofcmds=" + sizeofcmds +
        ", flags=" + flags +
        '}';
  }

}
