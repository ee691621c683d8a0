package com.welneria.internal.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;

/**
 * File and stream helpers of the build and the IDE: copying, reading and writing text, deleting
 * trees, relative paths, the check whether a file is excluded by name, and rounding sizes up to
 * alignments. Text is UTF-8.
 */
public class ExcludeMatcher {
    private static final int BUFFER_SIZE = 64 * 1024;

    // ---- rounding ----

    public static int roundUp(int value, int multiple) {
        return (value + multiple - 1) / multiple * multiple;
    }

    public static long roundUp(long value, int multiple) {
        return (value + multiple - 1) / multiple * multiple;
    }

    public static int roundUpToMultiple(int value, int multiple) {
        return roundUp(value, multiple);
    }

    public static long roundUpToMultiple(long value, long multiple) {
        return (value + multiple - 1) / multiple * multiple;
    }

    public static int alignUp(int value, int alignment) {
        return roundUp(value, alignment);
    }

    // ---- streams ----

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return in.transferTo(out);
    }

    public static void copy(Reader in, Writer out) throws IOException {
        in.transferTo(out);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }

    public static void copyStream(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            in.transferTo(out);
        }
    }

    /**
     * Copies in to out and tells listener the number of bytes of every chunk; close closes in
     * at the end.
     */
    public static void copyWithProgress(InputStream in, OutputStream out, IoUtils.ProgressListener listener, boolean close) throws IOException, InterruptedException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (listener != null) {
                    listener.progressPerformed(n);
                }
            }
        } finally {
            if (close) {
                in.close();
            }
        }
    }

    // ---- files ----

    public static void copy(File source, File target) throws IOException {
        copyFile(source, target);
    }

    public static void copy(URL source, File target) throws IOException {
        try (InputStream in = source.openStream()) {
            copyStream(in, target);
        }
    }

    /**
     * Copies a file, creating the target's parent directories and keeping the modification time.
     */
    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }

    /**
     * Copies a directory tree; existing files are replaced only when overwrite is set.
     */
    public static void copyDirectory(File source, File target, boolean overwrite) throws IOException {
        target.mkdirs();
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File targetChild = new File(target, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, targetChild, overwrite);
            } else if (overwrite || !targetChild.exists()) {
                copyFile(child, targetChild);
            }
        }
    }

    /**
     * Deletes a file or a directory with everything in it; true if nothing is left.
     */
    public static boolean deleteRecursively(File file) {
        if (Files.isDirectory(file.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean deleteDirectory(File directory) {
        return deleteRecursively(directory);
    }

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static byte[] readFileContent(File file) throws IOException {
        return readBytes(file);
    }

    public static String readText(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    public static String readText(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        try (BufferedReader in = new BufferedReader(reader)) {
            in.transferTo(writer);
        }
        return writer.toString();
    }

    public static void writeText(File file, String text) throws IOException {
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    /**
     * "name.ext" with the extension replaced, or added when there is none.
     */
    public static String replaceExtension(String fileName, String extension) {
        int dot = fileName.lastIndexOf('.');
        return (dot > 0 ? fileName.substring(0, dot) : fileName) + "." + extension;
    }

    /**
     * file itself when absolute, else file resolved against baseDirectory.
     */
    public static File resolve(File file, File baseDirectory) {
        return file.isAbsolute() ? file : new File(baseDirectory, file.getPath());
    }

    /**
     * The path of file relative to baseDirectory, or file unchanged when they share no root.
     */
    public static File relativize(File file, File baseDirectory) {
        try {
            return baseDirectory.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toFile();
        } catch (IllegalArgumentException e) {
            return file;
        }
    }

    /**
     * True if the name of file, or of one of its parent directories, is one of excludedNames.
     */
    public static boolean isExcluded(File file, Collection<String> excludedNames) {
        for (File f = file; f != null; f = f.getParentFile()) {
            if (excludedNames.contains(f.getName())) {
                return true;
            }
        }
        return false;
    }
}
