/*
 * Sortable index entry that carries an id, a name and a data payload. writeBody emits the key part
 * (a length, the id and the name). write appends a fixed header, the payload length, the payload
 * and one pad byte when the payload length is odd. getSize and getBodyLength must stay in step
 * with these writes, and entries order by id, then by name.
 */
package com.install4j.dmg.hfs;

import com.welneria.internal.io.StreamUtil;
import com.install4j.a.c.b.index.entry.Entry;
import com.install4j.stream.dmg.hfs.HfsUtil;
import com.install4j.stream.dmg.hfs.StringOrder;

import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ResourceRecord implements Entry {
  private final int getId;
  private final String name;
  private final byte[] data;

  public ResourceRecord(int id, String name, byte[] data) {
    this.getId = id;
    this.name = name;
    this.data = data;
  }

  @Override
  public int getSize() {
    // Total bytes that write produces: the body, the constant int, 8 reserved bytes, the length
    // int and the payload rounded to even. A 5-byte payload counts as 6, matching the pad byte in
    // write.
    return getBodyLength() + 4 + 8 + 4 + StreamUtil.roundUp(data.length, 2); // 8: reserved, 4: data length
  }

  @Override
  public int getBodyLength() {
    return 2 + 2 + 4 + 4 + HfsUtil.stringByteLength(name);
  }

  @Override
  public void writeBody(DataOutput out) throws IOException {
    // The key length excludes this 2-byte field itself.
    out.writeShort(getBodyLength() - 2);
    out.writeShort(0);

    out.writeInt(getId);
    out.writeInt(0);
    HfsUtil.writeUnicodeString(out, name);
  }

  @Override
  public void write(DataOutput dataOut) throws IOException {
    writeBody(dataOut);
    dataOut.writeInt(16);
    dataOut.writeInt(0); // reserved1
    dataOut.writeInt(0); // reserved2
    dataOut.writeInt(data.length); // data length
    dataOut.write(data);
    if (data.length % 2 == 1) {
      dataOut.write(0); // padding
    }
  }

  public int compareWith(@NotNull Entry o) {
    // Only another ResourceRecord can be compared; any other Entry type fails the cast.
    ResourceRecord other = (ResourceRecord) o;
    int result = getId - other.getId;
    if (result == 0) {
      result = StringOrder.compare(name, other.name);
    }
    return result;
  }

  @Override
  public int compareTo(@NotNull Entry o) {
    return compareWith(o);
  }
}
