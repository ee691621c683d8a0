/*
 * readAllBytes loads a whole file, named by a path string, into memory; copy delegates to
 * ExcludeMatcher.copy and returns the bytes transferred.
 */
package com.welneria.internal.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class IoUtil {
    public static byte[] readAllBytes(String fileName) throws IOException {
        return Files.readAllBytes(Path.of(fileName));
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return ExcludeMatcher.copy(in, out);
    }
}
