/*
 * Formats text and booleans for the XML of an Info.plist.
 */
package com.install4j.runtime.installer.platform.macos;

/**
 * Values written into the XML of an Info.plist.
 */
public class PlistHelper {

    /**
     * Replaces & < > " ' with entities so the text can sit inside a plist string element, for
     * example "R&D" becomes "R&amp;D".
     */
    public static String quoteCharacters(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&' -> result.append("&amp;");
                case '<' -> result.append("&lt;");
                case '>' -> result.append("&gt;");
                case '"' -> result.append("&quot;");
                case '\'' -> result.append("&apos;");
                default -> result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Plist booleans are empty elements, not text.
     */
    public static String getBooleanValue(boolean value) {
        return value ? "<true/>" : "<false/>";
    }
}
