/*
 * Static helpers that write HFS on-disk fields: 1904-based dates, length-prefixed UTF-16 names,
 * fixed-width byte strings, block rounding and the allocation bitmap.
 */
package com.install4j.stream.dmg.hfs;

import com.welneria.internal.io.StreamUtil;
import com.install4j.stream.TarReader;

import java.io.DataOutput;
import java.io.IOException;

public class HfsUtil {
    /**
     * the difference between January 1, 1970 and January 1, 1904 in seconds
     */
    private static final long SECONDS_1904_TO_1970 = 2082844800L;

    /**
     * Zero stays zero; other millisecond times become seconds since 1904, e.g. 1000 ms gives
     * 2082844801, and the int cast keeps the 32 bits of the field.
     */
    public static void writeDate(DataOutput out, long date) throws IOException {
        if (date==0) {
            out.writeInt(0);
        } else {
            out.writeInt((int)(date/1000 + SECONDS_1904_TO_1970));
        }
    }

    /**
     * Writes a 16-bit char count, then each char as two big-endian bytes, and returns the bytes
     * written; "abc" gives 8, the same as stringByteLength.
     */
    public static int writeUnicodeString(DataOutput out, String s) throws IOException {
        int calculatedLength = s.length();
        out.writeShort(calculatedLength);
        out.writeChars(s);
        return calculatedLength*2+2;
    }

    public static int stringByteLength(String name) {
        return name.length()*2+2;
    }

    public static long alignToBlocks(long length, int blockSize) {
        return StreamUtil.roundUp(length, blockSize) / blockSize;
    }

    public static void writeAllocationBitmap(DataOutput out, int blockCount, int allocationSize) throws IOException {
        writeAllocationBitmap(out, blockCount, false, allocationSize);
    }

    /**
     * Sets one bit per used block, most significant bit first, then zero-fills so that
     * allocationSize bytes are written in all. With lastBlockOccupied, it also sets the lowest bit
     * of the final byte.
     */
    public static void writeAllocationBitmap(DataOutput out, int blockCount, boolean lastBlockOccupied, int allocationSize) throws IOException {
        int bitmapSize = blockCount / 8;
        int i = 0;

        for (; i < bitmapSize; i++) {
            out.writeByte(0xFF);
        }
        if (bitmapSize < allocationSize) {
            int lastByte = 0;
            // Sets the top remainder bits of the partial byte; it is still written, as 0x00, when
            // remainder is 0. For example, blockCount 19 writes two 0xFF bytes, then 0xE0 after
            // passes giving 0x80, 0xC0 and 0xE0.
            int remainder = blockCount % 8;
            for (int j=0; j<remainder; j++) {
                lastByte = (lastByte >>> 1) | 0x80;
            }
            out.writeByte(lastByte);
        }

        if (lastBlockOccupied) {
            TarReader.writeZeros(out, allocationSize - (bitmapSize + 1) - 1);
            out.writeByte(0x01);
        } else {
            TarReader.writeZeros(out, allocationSize - (bitmapSize + 1));
        }
    }

    /**
     * Writes the low byte of each char, truncating to length or padding with zeros; e.g. "Apple"
     * in 32 bytes is 5 bytes plus 27 zeros.
     */
    public static void writeFixedString(DataOutput out, String s, int length) throws IOException {
        if (length < s.length()) {
            out.writeBytes(s.substring(0, length));
        } else {
            out.writeBytes(s);
            TarReader.writeZeros(out, length - s.length());
        }
    }
}
