package com.welneria.internal.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream helpers with the progress listener of long copies.
 */
public class IoUtils {
    /**
     * Told the number of bytes of each chunk copied; may stop the copy by throwing.
     */
    public interface ProgressListener {
        void progressPerformed(long bytes) throws InterruptedException;
    }

    /**
     * Follows the processing of a compiled executable.
     */
    public interface Processor extends ProgressListener {
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return ExcludeMatcher.copy(in, out);
    }

    public static void copy(Reader in, Writer out) throws IOException {
        ExcludeMatcher.copy(in, out);
    }

    public static void copyFile(File source, File target) throws IOException {
        ExcludeMatcher.copyFile(source, target);
    }
}
