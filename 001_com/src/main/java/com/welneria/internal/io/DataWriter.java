package com.welneria.internal.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes little-endian numbers and length-prefixed strings, as the Windows launcher reads them:
 * a string is its byte count (int32) and its UTF-8 bytes, a wide string its char count (int32)
 * and its UTF-16LE chars.
 */
public class DataWriter extends FilterOutputStream {
    public DataWriter(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void writeInt32(int value) throws IOException {
        out.write(value);
        out.write(value >>> 8);
        out.write(value >>> 16);
        out.write(value >>> 24);
    }

    public void writeInt64(long value) throws IOException {
        writeInt32((int) value);
        writeInt32((int) (value >>> 32));
    }

    public void writeString(String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt32(bytes.length);
        out.write(bytes);
    }

    public void writeWideString(String value) throws IOException {
        writeInt32(value.length());
        out.write(value.getBytes(StandardCharsets.UTF_16LE));
    }
}
