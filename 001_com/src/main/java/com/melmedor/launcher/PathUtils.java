/*
 * Turns paths from a config into files and finds files beside them. resolveFile returns absolute
 * paths unchanged and resolves relative ones through a TransformableConfig, the root of a
 * RootedConfig, or a File context, which is used itself if it is a directory and by its parent
 * otherwise. resolve, resolvePath, exists and isResolvable go through resolveFile, and getChecksum
 * goes through checksum. getImagesPerDpi finds scaled image variants by file name.
 */
package com.melmedor.launcher;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves paths written in a config against the config's base directory. The context is a
 * config (its root's base directory is used), a project file (its folder) or a directory.
 */
public class PathUtils {
    private PathUtils() {
    }

    public static File resolveFile(String path, Object context) {
        File file = new File(path);
        // With a null context a relative path stays relative to the process working directory.
        if (file.isAbsolute() || context == null) {
            return file;
        }
        if (context instanceof TransformableConfig) {
            return ((TransformableConfig) context).resolvePath(file);
        }
        if (context instanceof RootedConfig) {
            TransformableConfig root = ((RootedConfig) context).getRoot();
            // A config without a root keeps the path as given.
            return root != null ? root.resolvePath(file) : file;
        }
        if (context instanceof File) {
            File base = (File) context;
            // A project file resolves paths against its folder, so for /p/app.proj the path
            // lib/a.jar becomes /p/lib/a.jar. A File that does not exist is not a directory, so
            // its parent is used.
            return new File(base.isDirectory() ? base : base.getAbsoluteFile().getParentFile(), path);
        }
        // Any other context type leaves the path unresolved.
        return file;
    }

    public static File resolve(String path, Object context) {
        return resolveFile(path, context);
    }

    public static File resolvePath(String path, Object context) {
        return resolveFile(path, context);
    }

    public static boolean exists(String path, Object context) {
        // Null or blank paths count as missing before any file lookup.
        return path != null && !path.trim().isEmpty() && resolveFile(path, context).exists();
    }

    public static boolean isResolvable(String path, Object context) {
        return exists(path, context);
    }

    /**
     * The scaled variants beside an image, keyed by scale in percent: for splash.png the file
     * splash@1.5x.png is 150 and splash@2x.png is 200.
     */
    public static Map<Integer, File> getImagesPerDpi(File image) {
        Map<Integer, File> result = new TreeMap<>();
        String name = image.getName();
        int dot = name.lastIndexOf('.');
        // Quoting makes dots and other regex characters in the name literal. A name without an
        // extension matches only variants without a suffix, such as splash@2x.
        Pattern pattern = Pattern.compile(Pattern.quote(dot < 0 ? name : name.substring(0, dot)) + "@(\\d+(?:\\.\\d+)?)x" + Pattern.quote(dot < 0 ? "" : name.substring(dot)));
        File[] siblings = image.getAbsoluteFile().getParentFile().listFiles();
        if (siblings != null) {
            for (File sibling : siblings) {
                Matcher matcher = pattern.matcher(sibling.getName());
                if (matcher.matches()) {
                    // Rounding maps 1.25 to 125. If two files have the same scale, such as @2x and
                    // @2.0x, the one listed last is kept.
                    result.put(Math.round(Float.parseFloat(matcher.group(1)) * 100), sibling);
                }
            }
        }
        return result;
    }

    /** Hex MD5 of the file's content. */
    public static String checksum(File file) {
        try {
            // The whole file is read into memory before it is hashed.
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so callers need not declare IOException. Every
            // Java platform must provide MD5, so the other branch is not expected to run.
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getChecksum(File file) {
        return checksum(file);
    }
}
