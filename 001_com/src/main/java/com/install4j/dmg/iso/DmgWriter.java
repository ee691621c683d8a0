/*
 * Builds a disc image from archive entries in two phases. addEntry only records each entry as a
 * FileNode under rootNode, splitting large files into extra span entries, and writes no bytes.
 * finish then assigns sector locations (directory extents first, then file data, then two path
 * table copies). It writes the volume descriptors, directory records, file contents and both path
 * tables in that order, and closes the stream at the end.
 */
package com.install4j.dmg.iso;

import com.welneria.internal.io.ProgressSource;
import com.welneria.internal.io.StreamUtil;
import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.ProgressListener;
import com.install4j.stream.AbstractArchiveStream;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.ArchiveStream;
import com.install4j.stream.FileArchiveEntry;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class DmgWriter extends AbstractArchiveStream {
  private HfsDataOutput dataOut;
  /**
   * Root directory node; its null parent makes it its own parent, and it has no name.
   */
  private FileNode rootNode = new FileNode(true, null, null);
  public static final int SECTOR_SIZE = 2048;
  private String volumeName;

  /**
   * Largest number of bytes stored in one entry; longer files get extra span entries.
   */
  private static final long SPAN_SIZE = 2136997887L;

  public DmgWriter(OutputStream out, String volumeName, ProgressCalculator progressCalculator, ArchiveStream.Options options, ProgressListener progressListener) {
    super(progressCalculator, options, progressListener);
    this.volumeName = volumeName;
    dataOut = new HfsDataOutput(new BufferedOutputStream(out));
  }

  @Override
  public boolean addEntry(ArchiveEntry entry) throws IOException, InterruptedException {
    // Limits names to 62 characters. This keeps each UTF-16 name length, at most 124 bytes, within
    // the single length byte that FileNode writes.
    if (entry.getFileName().length() > 62) {
      throw new IllegalArgumentException("file name " + entry.getPath() + " too long. Maximum is 62 characters.");
    }
    entry.validate();
    if (super.addEntry(entry)) {
      FileArchiveEntry fileArchiveEntry = (FileArchiveEntry) entry;
      // Assumes every entry is a FileArchiveEntry whose directory is already in the tree.
      FileNode parent = findParent(fileArchiveEntry);
      boolean isDirectory = fileArchiveEntry.getFile().isDirectory();
      final FileNode fileNode = new FileNode(isDirectory, parent, fileArchiveEntry);
      parent.getChildren().add(fileNode);

      if (!isDirectory) {
        // Only whole-file entries are split. The span entries added below carry a nonzero offset,
        // so the recursive addEntry does not split them again.
        if (fileArchiveEntry.getOffset() == 0) {
          long length = fileArchiveEntry.getFile().length();
          // Count of extra spans beyond the first. Example: length 2*SPAN_SIZE+1 gives 2; the
          // first entry keeps SPAN_SIZE, then path.0 and path.1 start at offsets SPAN_SIZE and
          // 2*SPAN_SIZE with lengths SPAN_SIZE and 1. Exactly 2*SPAN_SIZE gives 1, and any length
          // up to SPAN_SIZE, including 0, gives 0 or less and no split.
          int numSpans = (int) (length / SPAN_SIZE) - (length % SPAN_SIZE == 0 ? 1 : 0);

          if (numSpans > 0) {
            verbose("Creating " + numSpans + " span file(s) for " + entry.getPath());
            fileArchiveEntry.setLength(SPAN_SIZE);

            long currentOffset = SPAN_SIZE;
            for (int i = 0; i < numSpans; i++) {
              // Span names add a suffix, so they must also pass the 62-character check.
              addEntry(new FileArchiveEntry(fileArchiveEntry.getPath() + "." + i, fileArchiveEntry.getMode(), fileArchiveEntry.getFile(), currentOffset, Math.min(length - currentOffset, SPAN_SIZE)));
              currentOffset += SPAN_SIZE;
            }
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Walks every path element except the last, descending through directory children. findChild
   * throws if an intermediate directory was not added first.
   */
  private FileNode findParent(ArchiveEntry entry) {
    FileNode current = rootNode;
    StringTokenizer st = new StringTokenizer(entry.getPath(), "/", false);
    while (st.hasMoreTokens()) {
      String pathElement = st.nextToken();
      if (st.hasMoreTokens()) {
        current = current.findChild(pathElement);
      }
    }
    return current;
  }

  @Override
  public void finish() throws IOException, InterruptedException {
    // Sector 20 is where directory records start: 0x8000 bytes of padding (16 sectors), three
    // 2048-byte descriptors and one more padding sector add up to 20. This start value and the
    // write order below must change together.
    int startLocation = 20;
    int location = startLocation;
    verbose("Preparing DMG");
    location = rootNode.layoutDirectories(location);
    location = rootNode.layoutFiles(location);

    // Byte size of one path table, summed over directory entries.
    int records = rootNode.getTotalSize();

    // Sectors per path table copy, rounded up: 2050 bytes need 2 sectors.
    int numberOfSectors = StreamUtil.roundUp(records, SECTOR_SIZE) / SECTOR_SIZE;

    int pathTableLocation = location;
    int pathTableSize = numberOfSectors;
    location += pathTableSize;

    int VD2Location = location;
    int VD2Size = numberOfSectors;
    location += VD2Size;

    dataOut.writePadding(0x8000);
    // The arguments fill the descriptor's volume space size, path table size and the two path
    // table location fields; location is now the total sector count.
    new PrimaryVolumeDescriptor(volumeName, location, records, pathTableLocation, VD2Location, rootNode).writeTo(dataOut);
    new SupplementaryVolumeDescriptor(volumeName, location, records, pathTableLocation, VD2Location, rootNode).writeTo(dataOut);
    new TerminatorVolumeDescriptor().writeTo(dataOut);

    dataOut.writePadding(0x800);
    // Written in the same sorted order that layoutDirectories and layoutFiles used, so each extent
    // lands at its assigned sector.
    rootNode.writeTree(dataOut);
    rootNode.writeData(dataOut, this);

    // Two path table copies follow: the first writes locations and parent numbers little-endian,
    // the second big-endian. Each is padded to whole sectors to match pathTableLocation and
    // VD2Location.
    rootNode.writeAll(dataOut, true, 1);
    dataOut.writePadding(SECTOR_SIZE * pathTableSize - records);
    rootNode.writeAll(dataOut, false, 1);
    dataOut.writePadding(SECTOR_SIZE * pathTableSize - records);
    dataOut.close();
  }

  public ProgressSource.Callback asProgressCallback() {
    return this::addProgress;
  }
}
