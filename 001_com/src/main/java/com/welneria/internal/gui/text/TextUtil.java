package com.welneria.internal.gui.text;

/**
 * Texts shortened for one line of a tree or a table.
 */
public class TextUtil {
    private static final int MAX_LENGTH = 80;

    /** The first line of the text, cut to at most 80 characters with "..." where it was cut. */
    public static String abbreviate(String text) {
        if (text == null) {
            return "";
        }
        String line = text.strip();
        int newline = line.indexOf('\n');
        boolean cut = newline >= 0;
        if (cut) {
            line = line.substring(0, newline).strip();
        }
        if (line.length() > (cut ? MAX_LENGTH - 3 : MAX_LENGTH)) {
            line = line.substring(0, MAX_LENGTH - 3);
            cut = true;
        }
        return cut ? line + "..." : line;
    }
}
