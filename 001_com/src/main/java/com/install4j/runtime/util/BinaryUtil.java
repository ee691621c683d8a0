package com.install4j.runtime.util;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;

/**
 * Helpers for reading and writing binary files through channels.
 */
public class BinaryUtil {

    public static ByteBuffer readToBuffer(File file) throws IOException {
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
    }

    /**
     * Fills the remaining space of the buffer; the end of the channel before that is an error.
     */
    public static void readFully(ReadableByteChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new EOFException();
            }
        }
    }

    public static void writeFully(WritableByteChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    /**
     * The value rounded up to a multiple of the alignment.
     */
    public static long align(long value, long alignment) {
        return (value + alignment - 1) / alignment * alignment;
    }

    public static int swap(int value) {
        return Integer.reverseBytes(value);
    }
}
