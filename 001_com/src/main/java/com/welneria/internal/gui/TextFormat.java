package com.welneria.internal.gui;

import java.util.regex.Pattern;

/**
 * Formats of the framework's text output.
 */
public class TextFormat {

    public static class AnsiCodes {
        /** An ANSI escape sequence (SGR and the other CSI sequences, and OSC 8 links). */
        public static final Pattern ANSI_PATTERN = Pattern.compile("\u001B\\[[0-9;?]*[A-Za-z]|\u001B\\]8;;.*?\u001B\\\\");
    }
}
