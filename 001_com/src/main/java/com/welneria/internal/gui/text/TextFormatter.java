package com.welneria.internal.gui.text;

/**
 * Formats values for one-line display: line breaks are shown as the return symbol.
 */
public class TextFormatter {
    public static String format(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString().replace("\r\n", "\u21b5").replace('\n', '\u21b5').replace('\r', '\u21b5');
    }
}
