/*
 * Contract for pieces that write themselves to a DataOutput and report a length and a name.
 */
package com.install4j.dmg.hfs;

import java.io.DataOutput;
import java.io.IOException;

public interface HfsElement {
  public void writeTo(DataOutput dataOut) throws IOException;
  public long getLength();
  public String getName();
}
