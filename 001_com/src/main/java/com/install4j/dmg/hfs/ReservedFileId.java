/*
 * Fixed numeric ids for named reserved entries; values 9 to 16 have no constant, and
 * FIRST_CUSTOM_ID is 17.
 */
package com.install4j.dmg.hfs;

public enum ReservedFileId {
  ROOT_PARENT(1),
  ROOT_FOLDER(2),
  EXTENTS_FILE(3),
  CATALOG_FILE(4),
  BAD_BLOCK_FILE(5),
  ALLOCATION_FILE(6),
  STARTUP_FILE(7),
  ATTRIBUTES_FILE(8),
  FIRST_CUSTOM_ID(17);

  private final int id;

  private ReservedFileId(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }
}
