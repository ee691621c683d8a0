/*
 * Contract for binary structures that read their fields from a ByteBuffer and write them back.
 */
package com.install4j.codesign.apple.macho;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface BinaryRecord {
  void read(ByteBuffer bb, boolean bigEndian) throws IOException;

  void write(ByteBuffer bb, boolean bigEndian) throws IOException;
}
