package com.install4j.runtime.installer;

import java.util.Locale;

/**
 * The platform family a media file is built for, with its separators and the value used in
 * project files.
 */
public enum MediaPlatformType {
    WINDOWS("windows", '\\', ';'), MACOS("macos", '/', ':'), UNIX("unix", '/', ':');

    private final String xmlValue;
    private final char fileSeparatorChar;
    private final char pathSeparatorChar;

    MediaPlatformType(String xmlValue, char fileSeparatorChar, char pathSeparatorChar) {
        this.xmlValue = xmlValue;
        this.fileSeparatorChar = fileSeparatorChar;
        this.pathSeparatorChar = pathSeparatorChar;
    }

    public String getXMLValue() {
        return xmlValue;
    }

    public char getFileSeparatorChar() {
        return fileSeparatorChar;
    }

    public char getPathSeparatorChar() {
        return pathSeparatorChar;
    }

    /**
     * The platform this program runs on; everything that is neither Windows nor macOS is Unix.
     */
    public static MediaPlatformType getCurrent() {
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        if (osName.startsWith("windows")) {
            return WINDOWS;
        } else if (osName.startsWith("mac")) {
            return MACOS;
        }
        return UNIX;
    }
}
