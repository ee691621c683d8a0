package com.install4j.buildtools.shadowed.ejt.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.LongConsumer;

/**
 * File helpers of the build tools.
 */
public class CommonFileUtil {

    public static void copyStream(InputStream in, File file) throws IOException, InterruptedException {
        copyStream(in, file, null, 0, true);
    }

    /**
     * Writes the stream to the file, creating parent folders. The listener gets the bytes copied so
     * far after each block; totalLength is the expected length (0 if unknown). With close set, the
     * input stream is closed at the end.
     */
    public static void copyStream(InputStream in, File file, LongConsumer listener, long totalLength, boolean close) throws IOException, InterruptedException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[65536];
            long copied = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                out.write(buffer, 0, count);
                copied += count;
                if (listener != null) {
                    listener.accept(totalLength > 0 ? Math.min(copied, totalLength) : copied);
                }
            }
        } finally {
            if (close) {
                in.close();
            }
        }
    }

    /**
     * Deletes the folder with everything in it; what can't be deleted stays.
     */
    public static void deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }
}
