/*
 * Small text helpers: HTML escaping through StringEscaper, and splitting a string at a separator.
 */
package com.welneria.internal.util;

import com.welneria.internal.html.StringEscaper;

import java.util.List;

public class TextUtil {
    public static String escapeHtml(String s) {
        return StringEscaper.escapeHtml(s);
    }

    /**
     * Adds the non-empty parts of s between separators to target.
     */
    public static void splitToList(List<String> target, String s, String separator) {
        int start = 0;
        // The <= lets the part after the last separator be taken. Empty parts from leading,
        // trailing or doubled separators are dropped. Example: "a,,b," with "," adds "a" and "b".
        while (start <= s.length()) {
            int end = s.indexOf(separator, start);
            if (end < 0) {
                end = s.length();
            }
            String part = s.substring(start, end);
            if (!part.isEmpty()) {
                target.add(part);
            }
            start = end + separator.length();
        }
    }
}
