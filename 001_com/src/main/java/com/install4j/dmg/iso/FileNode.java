/*
 * Tree node for one directory or file of the image; the root drives layout and writing through
 * recursive calls. layoutDirectories gives each directory a start sector and extent size, then
 * layoutFiles places file data after all directories. writeTree, writeData and writeAll later read
 * those same fields, so layout must run first and children must be visited in the same sorted
 * order each time. writeAll also numbers directories for the path table, and writeEntry relies on
 * the parent being numbered before its children.
 */
package com.install4j.dmg.iso;

import com.welneria.internal.io.StreamUtil;
import com.melmedor.PathUtil;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.FileArchiveEntry;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class FileNode implements Comparable {
  /**
   * Bytes in a directory record with a one-byte identifier, as used for the self and parent
   * records.
   */
  private static final int RECORD_HEADER_SIZE = 34;
  public static final int TYPE_ENTRY = 0;
  public static final int TYPE_PARENT = 1;
  public static final int TYPE_CHILD = 2;

  private int flags = 0;

  private String name;
  /**
   * Start sector of a directory's record extent or of a file's data.
   */
  private int location;
  /**
   * Size in bytes: for a directory, the sector-rounded extent of its records; for a file, the
   * entry's length.
   */
  private long sectorOffset;
  private FileNode parent;
  /**
   * Path table number, assigned by writeAll.
   */
  private int index;
  /**
   * Children stay sorted by compareTo. A child whose name compares equal to an existing one is not
   * added, because TreeSet treats it as a duplicate.
   */
  private SortedSet<FileNode> children = new TreeSet<>();
  private FileArchiveEntry sourceFile;

  public static final int FLAG_DIRECTORY = 2;

  public FileNode(boolean directory, FileNode parent, FileArchiveEntry sourceFile) {
    if (sourceFile != null) {
      this.name = sourceFile.getFileName();
    }
    if (directory) {
      flags |= FLAG_DIRECTORY;
    }
    // Only the root is built with a null parent; it becomes its own parent so its parent record
    // has a node to write.
    if (parent == null) {
      parent = this;
    }
    this.parent = parent;
    this.sourceFile = sourceFile;
  }

  public void writeRecord(HfsDataOutput out, int type) throws IOException {
    // Child records carry their full size; self and parent records are the fixed 34 bytes.
    out.writeByte(type == TYPE_CHILD ? getRecordSize() /* record length */ : RECORD_HEADER_SIZE);
    out.writeByte(0); // ext attr length
    out.writeIntBoth(location);
    out.writeIntBoth((int) sectorOffset);
    out.writeDateBinary(new Date());
    out.writeByte(flags); // flags
    out.writeByte(0); // interleave mode
    out.writeByte(0); // file unit size
    out.writeShortBoth(1); // volume sequence number

    if (type == TYPE_CHILD) {
      // Name length in bytes, two per UTF-16 char. The pad byte after the name completes
      // getRecordSize: name "ab" gives 34 + 4 = 38 bytes.
      out.writeByte(name.length() * 2);
      out.writeChars(name);
      out.writePadding(1);
    } else {
      // Self and parent records use a one-byte identifier equal to the type, 0 or 1.
      out.writeByte(1); // length file identifier
      out.writeByte(type); // file identifier
    }
  }

  public void writeEntry(HfsDataOutput out, boolean writeUtfString) throws IOException {
    if (isDirectory()) {
      // Path table entry for a directory; the nameless root writes a one-byte zero identifier.
      int nameLength = name == null ? 1 : name.length() * 2;
      out.write(nameLength);
      out.write(0); // ext attr length
      if (writeUtfString) {
        out.writeLittleInt(location);
        // The parent's number must already be set, which writeAll's pre-order visit ensures; the
        // root refers to itself.
        out.writeLittleShort(parent.getIndex());
      } else {
        out.writeInt(location);
        out.writeShort(parent.getIndex());
      }
      if (name == null) {
        out.write(0);
      } else {
        out.writeChars(name);
      }
      // Only the root's 1-byte name is odd, so only the root gets this pad byte.
      if (nameLength % 2 == 1) {
        out.writePadding(1);
      }
    }
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public Collection<FileNode> getChildren() {
    return children;
  }

  public ArchiveEntry getSourceFile() {
    return sourceFile;
  }

  public int getDataSize() {
    int nameLength = name == null ? 1 : name.length() * 2;

    // Must match writeEntry: 8 fixed bytes plus the name and any pad. The root gives 8+1+1=10, a
    // directory "abc" gives 8+6=14, and files give 0.
    return isDirectory() ? 8 + nameLength + (nameLength % 2 == 1 ? 1 : 0) : 0;
  }

  public int getRecordSize() {
    return RECORD_HEADER_SIZE + name.length() * 2;
  }

  public int getTotalSize() {
    int result = getDataSize();
    for (FileNode child : children) {
      result += child.getTotalSize();
    }
    return result;
  }

  public FileNode findChild(String name) {
    for (FileNode child : children) {
      if (child.matchesName(name)) {
        return child;
      }
    }
    // Directories must be added before any entry inside them.
    throw new IllegalArgumentException("Directory " + name + " must be added before any contained file.");
  }

  private boolean isDirectory() {
    return (flags & FLAG_DIRECTORY) > 0;
  }

  private boolean matchesName(String name) {
    // Files never match, so a file cannot act as a parent directory.
    return isDirectory() && sourceFile.getFileName().equals(name);
  }

  public int layoutDirectories(int location) {
    this.location = location;

    // The first 68 bytes hold the self and parent records.
    sectorOffset = RECORD_HEADER_SIZE * 2;
    for (FileNode child : children) {
      // A record may not cross a sector boundary; if it would reach or pass the next boundary, it
      // starts at that boundary. Example: offset 2000 and a 60-byte record move to 2048 and end at
      // 2108. writeTree applies the same test, so both must stay identical.
      if ((sectorOffset + child.getRecordSize()) / DmgWriter.SECTOR_SIZE > sectorOffset / DmgWriter.SECTOR_SIZE) {
        sectorOffset = StreamUtil.roundUp(sectorOffset, DmgWriter.SECTOR_SIZE);
      }
      sectorOffset += child.getRecordSize();
    }
    sectorOffset = StreamUtil.roundUp(sectorOffset, DmgWriter.SECTOR_SIZE);
    // Subdirectory extents follow this one, depth first in sorted order.
    int nextLocation = location + (int) (sectorOffset / DmgWriter.SECTOR_SIZE);

    for (FileNode child : children) {
      if (child.isDirectory()) {
        nextLocation = child.layoutDirectories(nextLocation);
      }
    }
    return nextLocation;
  }

  public int layoutFiles(int location) {
    if (isDirectory()) {
      for (FileNode child : children) {
        location = child.layoutFiles(location);
      }
    } else {
      this.location = location;
      // Sizes are stored in 32-bit fields, so a longer piece is rejected; span splitting keeps
      // split entries within this limit.
      if (sourceFile.getLength() > Integer.MAX_VALUE) {
        throw new RuntimeException("File " + sourceFile.getPath() + " too long.");
      } else {
        sectorOffset = sourceFile.getLength();
        // Advances by whole sectors: 5000 bytes take 3, and an empty file takes 0 and shares its
        // location with the next file.
        location += (int) (StreamUtil.roundUp(sectorOffset, DmgWriter.SECTOR_SIZE) / DmgWriter.SECTOR_SIZE);
      }
    }

    return location;
  }

  public void writeTree(HfsDataOutput out) throws IOException {
    int start = out.size();
    writeRecord(out, FileNode.TYPE_ENTRY);
    parent.writeRecord(out, FileNode.TYPE_PARENT);
    // Tracks the bytes written within this directory's extent, so padding follows the same
    // positions layoutDirectories computed.
    int sectorPos = out.size() - start;
    for (FileNode child : children) {
      if ((sectorPos + child.getRecordSize()) / DmgWriter.SECTOR_SIZE > sectorPos / DmgWriter.SECTOR_SIZE) {
        int padding = StreamUtil.roundUp(sectorPos, DmgWriter.SECTOR_SIZE) - sectorPos;
        out.writePadding(padding);
      }
      child.writeRecord(out, FileNode.TYPE_CHILD);
      sectorPos = out.size() - start;
    }
    // Pads the extent to a whole sector, matching the final roundUp in layoutDirectories.
    int padding = StreamUtil.roundUp(sectorPos, DmgWriter.SECTOR_SIZE) - sectorPos;
    out.writePadding(padding);
    for (FileNode child : children) {
      if (child.isDirectory()) {
        child.writeTree(out);
      }
    }
  }

  public void writeData(HfsDataOutput out, final DmgWriter writer) throws IOException, InterruptedException {
    if (isDirectory()) {
      for (FileNode child : children) {
        child.writeData(out, writer);
      }
    } else {
      writer.verbose("Writing " + PathUtil.formatHeading(sourceFile.getPath()));
      FileInputStream fin = new FileInputStream(sourceFile.getFile());
      try {
        // Spanned pieces start at their own offset within the shared source file.
        skipTo(fin, sourceFile.getOffset());
        StreamUtil.copyStream(fin, out, writer.asProgressCallback(), false, sourceFile.getLength());
      } finally {
        fin.close();
      }
      // Zero-fills to the next sector so the next file starts at the location layoutFiles gave it.
      out.writePadding((int) (StreamUtil.roundUp(sectorOffset, DmgWriter.SECTOR_SIZE) - sectorOffset));
    }
  }

  private void skipTo(FileInputStream fin, long pos) throws IOException {
    long remaining = 0;
    // skip may move fewer bytes than asked, so it loops. A zero or negative result means it cannot
    // advance, and the IOException follows.
    while(remaining < pos) {
      long skipped = fin.skip(pos - remaining);
      if (skipped <= 0) {
        break;
      }
      remaining += skipped;
    }
    if (remaining < pos) {
      throw new IOException("could not seek pos " + pos);
    }
  }

  public int writeAll(HfsDataOutput out, boolean writeUtfName, int index) throws IOException {
    // Pre-order numbering that starts at 1 for the root: a directory gets its number before its
    // subdirectories, and the returned value is the next free number. Files are skipped, since
    // writeEntry writes nothing for them.
    this.index = index;
    index++;

    writeEntry(out, writeUtfName);
    for (FileNode child : children) {
      if (child.isDirectory()) {
        index = child.writeAll(out, writeUtfName, index);
      }
    }
    return index;
  }

  public int compareWith(@NotNull FileNode o) {
    // Orders by the part before the last dot, then by the part after it. "readme" sorts before
    // "readme.txt" because its second part is empty.
    int result = getDirName().compareTo(o.getDirName());
    if (result == 0) {
      result = getBaseName().compareTo(o.getBaseName());
    }
    return result;
  }

  private String getBaseName() {
    int pos = name.lastIndexOf('.');
    if (pos != -1) {
      return name.substring(pos + 1);
    }
    return "";
  }

  private String getDirName() {
    int pos = name.lastIndexOf('.');
    if (pos != -1) {
      return name.substring(0, pos);
    }
    return name;
  }

  @Override
  public int compareTo(@NotNull Object o) {
    return compareWith((FileNode) o);
  }
}
