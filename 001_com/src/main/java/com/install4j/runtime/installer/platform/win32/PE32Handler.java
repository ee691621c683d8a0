package com.install4j.runtime.installer.platform.win32;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Base for reading and patching Windows PE executables in place. Numbers are little-endian, as
 * in the PE format.
 */
public class PE32Handler {
    private static final int PE32_PLUS_MAGIC = 0x20b;

    public enum Machine {
        I386, X64, ARM64, UNKNOWN
    }

    private RandomAccessFile raFile;
    private boolean pe32Plus;

    /**
     * Checks the DOS and PE signatures and returns the offset of the PE signature; the optional
     * header starts 24 bytes after it.
     */
    protected int initRaFile(RandomAccessFile raFile) throws IOException {
        this.raFile = raFile;
        raFile.seek(0);
        if (raFile.read() != 'M' || raFile.read() != 'Z') {
            throw new IOException("Not a Windows executable");
        }
        raFile.seek(0x3c);
        int peHeaderOffset = (int)readUnsignedInt();
        raFile.seek(peHeaderOffset);
        if (readUnsignedInt() != 0x4550) {
            throw new IOException("No PE header");
        }
        raFile.seek(peHeaderOffset + 24);
        pe32Plus = (raFile.read() | (raFile.read() << 8)) == PE32_PLUS_MAGIC;
        return peHeaderOffset;
    }

    /**
     * The processor architecture in the COFF header of an executable; UNKNOWN if the file cannot
     * be read or names another machine.
     */
    public static Machine getMachine(File file) {
        try (RandomAccessFile raFile = new RandomAccessFile(file, "r")) {
            PE32Handler handler = new PE32Handler();
            int peHeaderOffset = handler.initRaFile(raFile);
            raFile.seek(peHeaderOffset + 4);
            int machine = raFile.read() | (raFile.read() << 8);
            return switch (machine) {
                case 0x14c -> Machine.I386;
                case 0x8664 -> Machine.X64;
                case 0xaa64 -> Machine.ARM64;
                default -> Machine.UNKNOWN;
            };
        } catch (IOException e) {
            return Machine.UNKNOWN;
        }
    }

    protected boolean isPe32Plus() {
        return pe32Plus;
    }

    protected long readUnsignedInt() throws IOException {
        byte[] bytes = readBytes(4);
        return (bytes[0] & 0xffL) | ((bytes[1] & 0xffL) << 8) | ((bytes[2] & 0xffL) << 16) | ((bytes[3] & 0xffL) << 24);
    }

    protected byte[] readBytes(int count) throws IOException {
        byte[] bytes = new byte[count];
        raFile.readFully(bytes);
        return bytes;
    }

    protected void writeInt(int value) throws IOException {
        raFile.write(new byte[] {(byte)value, (byte)(value >> 8), (byte)(value >> 16), (byte)(value >> 24)});
    }

    protected void writeUnsignedInt(long value) throws IOException {
        writeInt((int)value);
    }
}
