/*
 * Collects the helpers of the media compilers: rounding and alignment, stream copies with optional
 * progress and length limit, moving and deleting files, and fixing script text. Many methods only
 * delegate to ExcludeMatcher. The text methods read and write UTF-8.
 */
package com.welneria.internal.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

/**
 * Stream and file helpers of the media compilers.
 */
public class StreamUtil {
    /**
     * Computed as (value + multiple - 1) / multiple * multiple: value 10 and multiple 4 give 13 /
     * 4 = 3, then 3 * 4 = 12. A multiple of 0 throws ArithmeticException.
     */
    public static int roundUp(int value, int multiple) {
        return ExcludeMatcher.roundUp(value, multiple);
    }

    public static long roundUp(long value, int multiple) {
        return ExcludeMatcher.roundUp(value, multiple);
    }

    public static int alignUp(int value, int alignment) {
        return ExcludeMatcher.roundUp(value, alignment);
    }

    /**
     * Goes through roundUpToMultiple so that the alignment itself may be a long.
     */
    public static long alignUp(long value, long alignment) {
        return ExcludeMatcher.roundUpToMultiple(value, alignment);
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return ExcludeMatcher.copy(in, out);
    }

    public static void copy(InputStream in, OutputStream out, IoUtils.ProgressListener listener) throws IOException, InterruptedException {
        // Passes close as false, so the caller still owns in and must close it.
        ExcludeMatcher.copyWithProgress(in, out, listener, false);
    }

    /**
     * Copies length bytes, or fewer if the input ends before.
     */
    public static void copyStream(InputStream in, OutputStream out, IoUtils.ProgressListener listener, boolean close, long length) throws IOException, InterruptedException {
        // Each read asks for at most the remaining count, so nothing past length is consumed. For
        // example, length 10000 reads 8192 bytes and then 1808. A length of 0 or less reads
        // nothing.
        try {
            byte[] buffer = new byte[8192];
            long remaining = length;
            int n;
            while (remaining > 0 && (n = in.read(buffer, 0, (int)Math.min(buffer.length, remaining))) > 0) {
                out.write(buffer, 0, n);
                remaining -= n;
                if (listener != null) {
                    // The listener may throw InterruptedException to end the copy; the finally
                    // block still closes in when close is set.
                    listener.progressPerformed(n);
                }
            }
        } finally {
            if (close) {
                in.close();
            }
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        ExcludeMatcher.copyFile(source, target);
    }

    /**
     * Moves a file, replacing the target.
     */
    public static void move(File source, File target) throws IOException {
        Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static boolean deleteRecursively(File file) {
        return ExcludeMatcher.deleteRecursively(file);
    }

    /**
     * Deletes everything inside directory and keeps the directory (created when missing).
     */
    public static void clearDirectory(File directory) {
        // listFiles gives null when the directory is missing or is not a directory; then nothing
        // is deleted.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                ExcludeMatcher.deleteRecursively(child);
            }
        }
        // Runs after the deletions, so a directory that was missing also exists on return.
        directory.mkdirs();
    }

    /**
     * Deletes the plain files directly inside directory; subdirectories are kept.
     */
    public static void deleteFiles(File directory) {
        File[] children = directory.listFiles(File::isFile);
        if (children != null) {
            for (File child : children) {
                child.delete();
            }
        }
    }

    /**
     * Copies a text file, replacing every match of targets[i] with replacements[i].
     */
    public static void copyWithReplacements(File source, File target, Pattern[] targets, String[] replacements) throws IOException {
        String text = Files.readString(source.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < targets.length; i++) {
            // quoteReplacement makes $ and \ in a replacement literal rather than group
            // references. The patterns run in order, so each one sees the text the earlier ones
            // produced.
            text = targets[i].matcher(text).replaceAll(java.util.regex.Matcher.quoteReplacement(replacements[i]));
        }
        Files.writeString(target.toPath(), text, StandardCharsets.UTF_8);
    }

    /**
     * Unix line endings and the executable bit.
     */
    public static void prepareUnixScript(File script) throws IOException {
        String text = Files.readString(script.toPath(), StandardCharsets.UTF_8);
        Files.writeString(script.toPath(), text.replace("\r\n", "\n"), StandardCharsets.UTF_8);
        // Passing false for ownerOnly sets the execute permission for everyone, not only the
        // owner.
        script.setExecutable(true, false);
    }

    /**
     * Windows line endings.
     */
    public static void prepareWindowsScript(File script) throws IOException {
        String text = Files.readString(script.toPath(), StandardCharsets.UTF_8);
        // Collapsing to "\n" first keeps existing "\r\n" from becoming "\r\r\n": "a\r\nb\n"
        // becomes "a\nb\n" and then "a\r\nb\r\n".
        Files.writeString(script.toPath(), text.replace("\r\n", "\n").replace("\n", "\r\n"), StandardCharsets.UTF_8);
    }
}
