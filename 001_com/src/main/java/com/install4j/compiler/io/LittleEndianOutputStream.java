/*
 * Writes values to the wrapped stream least significant byte first, one underlying write call per
 * byte, and forwards byte arrays unchanged.
 */
package com.install4j.compiler.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public class LittleEndianOutputStream extends FilterOutputStream {

    public LittleEndianOutputStream(OutputStream out) {
        super(out);
    }

    public void writeByte(int value) throws IOException {
        this.out.write(0xFF & value >>> 0);
    }

    public void writeShort(int value) throws IOException {
        this.out.write(0xFF & value >>> 0);
        this.out.write(0xFF & value >>> 8);
    }

    /**
     * Takes a long so unsigned 32-bit values fit, but only the low four bytes are written:
     * 0x11223344 goes out as 44 33 22 11.
     */
    public void writeInt(long value) throws IOException {
        this.out.write((int) (0xFF & value >>> 0));
        this.out.write((int) (0xFF & value >>> 8));
        this.out.write((int) (0xFF & value >>> 16));
        this.out.write((int) (0xFF & value >>> 24));
    }

    /**
     * FilterOutputStream's own version writes an array one byte at a time, so this forwards the
     * whole range in a single call.
     */
    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        this.out.write(b, off, len);
    }

}
