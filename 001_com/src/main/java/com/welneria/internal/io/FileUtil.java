package com.welneria.internal.io;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /**
     * The absolute path of file with "." and ".." resolved.
     */
    public static File normalize(File file) {
        return file.getAbsoluteFile().toPath().normalize().toFile();
    }

    /**
     * The path with "." and ".." resolved; unlike {@link #normalize(File)}, a relative path stays
     * relative (it may be meant for another machine).
     */
    public static String normalize(String path) {
        return new File(path).toPath().normalize().toString();
    }

    /**
     * The canonical form of file, with symbolic links resolved; the normalized absolute file if that
     * cannot be determined.
     */
    public static File canonicalize(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return normalize(file);
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        ExcludeMatcher.copyFile(source, target);
    }
}
