package com.install4j.runtime.util;

/**
 * Names of the variants of an image file: "image@2x.png" for high resolution and
 * "image_dark.png" for dark mode.
 */
public class IconHelper {
    public static String toHighResFileName(String fileName) {
        return insertBeforeExtension(fileName, "@2x");
    }

    public static String toDarkFileName(String fileName) {
        return insertBeforeExtension(fileName, "_dark");
    }

    private static String insertBeforeExtension(String fileName, String insertion) {
        int dotIndex = fileName.lastIndexOf('.');
        int separatorIndex = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        if (dotIndex <= separatorIndex) {
            return fileName + insertion;
        }
        return fileName.substring(0, dotIndex) + insertion + fileName.substring(dotIndex);
    }
}
