/*
 * DataOutputStream extended with the encodings the image writer needs: fields written in both byte
 * orders, strings cut or zero-padded to a fixed width, and runs of zero bytes. It also writes
 * dates in two forms, a 17-byte text form and a 7-byte binary form, both in GMT.
 */
package com.install4j.dmg.iso;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HfsDataOutput extends DataOutputStream {
  private SimpleDateFormat dateFormat;

  private static final int BUFFER_SIZE = 32 * 1024;
  /**
   * Shared zero source for padding; it is only read, so it stays all zero.
   */
  private static byte[] zeroBuffer = new byte[BUFFER_SIZE];

  public HfsDataOutput(OutputStream out) {
    super(out);
    dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    dateFormat.applyPattern("yyyyMMddHHmmss");
  }

  /**
   * Writes exactly size bytes. UTF-16 uses two bytes per char and needs an even size: "AB" in 32
   * bytes is 4 bytes of chars and 28 of zeros.
   */
  public void writePadded(String s, int size, boolean utf16) throws IOException {
    if (utf16) {
      if (size % 2 > 0) {
        throw new IllegalArgumentException("length must be even.");
      }
      if (s.length() > size / 2) {
        s = s.substring(0, size / 2);
      }
      writeChars(s);
      writePadding(size - s.length() * 2);
    } else {
      if (s.length() > size) {
        s = s.substring(0, size);
      }
      // writeBytes keeps only the low byte of each char.
      writeBytes(s);
      writePadding(size - s.length());
    }
  }

  public void writeLittleInt(int v) throws IOException {
    write((v >>> 0) & 0xFF);
    write((v >>> 8) & 0xFF);
    write((v >>> 16) & 0xFF);
    write((v >>> 24) & 0xFF);
  }

  public void writeLittleShort(int v) throws IOException {
    write((v >>> 0) & 0xFF);
    write((v >>> 8) & 0xFF);
  }

  /**
   * Writes the little-endian copy first, then the big-endian one: 8 bytes for an int, 4 for a
   * short.
   */
  public void writeIntBoth(int v) throws IOException {
    writeLittleInt(v);
    writeInt(v);
  }

  public void writeShortBoth(int v) throws IOException {
    writeLittleShort(v);
    writeShort(v);
  }

  public void writePadding(int size) throws IOException {
    // Larger runs allocate a fresh zero array instead of using the shared 32 KiB buffer.
    if (size > BUFFER_SIZE) {
      write(new byte[size]);
    } else {
      write(zeroBuffer, 0, size);
    }
  }

  public void writeDateText(Date d) throws IOException {
    writeBytes(dateFormat.format(d));
    // 14 digits plus three zero bytes make a 17-byte field.
    writePadding(3);
  }

  public void writeDateBinary(Date d) throws IOException {
    Calendar cal = new GregorianCalendar();
    cal.setTime(d);
    // Setting the zone after the time keeps the instant and reports its fields in GMT.
    cal.setTimeZone(TimeZone.getTimeZone("GMT"));
    // The year is stored as an offset from 1900, and the month is made 1-based since Calendar
    // months start at 0.
    write(cal.get(Calendar.YEAR) - 1900);
    write(cal.get(Calendar.MONTH) + 1);
    write(cal.get(Calendar.DAY_OF_MONTH));
    write(cal.get(Calendar.HOUR_OF_DAY));
    write(cal.get(Calendar.MINUTE));
    write(cal.get(Calendar.SECOND));
    write(0); // time zone
  }
}
