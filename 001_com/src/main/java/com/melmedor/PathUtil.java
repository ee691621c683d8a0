package com.melmedor;

import com.welneria.internal.gui.TextFormat;

/** Styles paths and notes in build messages (see AnsiFormatter). */
public class PathUtil {
    private PathUtil() {
    }

    public static String formatPath(String path) {
        return AnsiFormatter.formatHighlight(path);
    }

    public static String fileLabel(String name) {
        return AnsiFormatter.formatHighlight(name);
    }

    public static String formatHeading(String s) {
        return AnsiFormatter.formatHeading(s);
    }

    public static String formatMessage(String s) {
        return AnsiFormatter.formatNote(s);
    }

    public static String emphasize(String s) {
        return AnsiFormatter.formatWarning(s);
    }

    public static String highlight(String s) {
        return AnsiFormatter.formatHighlight(s);
    }

    public static String link(String url) {
        return AnsiFormatter.formatLink(url);
    }

    /** Shows name, styled with the path as its label so that a click can run it. */
    public static String executableLink(String path, String name) {
        return AnsiFormatter.formatLabel(path, name);
    }

    public static String quote(String s) {
        return "\"" + s + "\"";
    }

    /** The text without the ANSI styling that the format methods add, for labels and dialogs. */
    public static String toDisplayText(String s) {
        return TextFormat.AnsiCodes.ANSI_PATTERN.matcher(s).replaceAll("");
    }

    public static String toDisplayPath(String s) {
        return toDisplayText(s);
    }
}
