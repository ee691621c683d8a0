/*
 * Copies an input stream into an output stream by delegating to ExcludeMatcher.copy, returning its
 * long result.
 */
package com.welneria.internal.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static long copy(InputStream in, OutputStream out) throws IOException {
        return ExcludeMatcher.copy(in, out);
    }
}
