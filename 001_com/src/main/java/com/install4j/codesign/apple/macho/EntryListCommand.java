/*
 * Parses and rewrites a load-command body made of a flags word, a data offset and size kept by the
 * DataRangeCommand superclass, and a counted list of offset/size pairs. readBody and writeBody use
 * the same field order, so reading and then writing reproduces the same layout.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class EntryListCommand extends DataRangeCommand {
  private int flags;
  private final List<Entry> entries = new ArrayList<>();

  public static final int REQ_FLAG_ONE = 1;
  public static final int KIND_TWO = 2;
  public static final int KIND_THREE = 3;
  public static final int KIND_FOUR = 4;
  public static final int KIND_FIVE = 5;

  public EntryListCommand(int contentSize) {
    super(contentSize);
  }

  @Override
  public void readBody(ByteBuffer bb, boolean bigEndian) throws IOException {
    flags = bb.getInt();

    setDataoff(bb.getInt());
    setDatasize(bb.getInt());

    // The body is 16 bytes of fixed fields followed by 8 bytes per entry, so a count of 2 spans 32
    // bytes. The list is cleared first so that reading again does not append to earlier entries.
    int entryCount = bb.getInt();
    entries.clear();

    for (int i = 0; i < entryCount; i++) {
      Entry entry = new Entry();
      entry.read(bb, bigEndian);
      entries.add(entry);
    }
  }

  @Override
  public void writeBody(ByteBuffer bb, boolean bigEndian) throws IOException {
    bb.putInt(flags);

    bb.putInt(getDataoff());
    bb.putInt(getDatasize());

    // The count comes from the list itself, so it always matches the entries written after it.
    bb.putInt(entries.size());
    for (Entry entry : entries) {
      entry.write(bb, bigEndian);
    }
  }

  /**
   * One offset/size pair, stored as two ints in the buffer's byte order.
   */
  private static class Entry implements BinaryRecord {
    private int entryOffset;
    private int entrySize;

    public static final int KIND_ONE = 1;
    public static final int KIND_TWO_ENTRY= 2;
    public static final int KIND_THREE_ENTRY = 3;

    @Override
    public void read(ByteBuffer bb, boolean bigEndian) throws IOException {
      entryOffset = bb.getInt();
      entrySize = bb.getInt();
    }

    @Override
    public void write(ByteBuffer bb, boolean bigEndian) throws IOException {
      bb.putInt(entryOffset);
      bb.putInt(entrySize);
    }
  }
}
