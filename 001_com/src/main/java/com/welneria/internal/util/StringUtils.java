package com.welneria.internal.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * String helpers: case, replacing, escaping, command-line splitting, version comparison and
 * stack traces.
 */
public class StringUtils {

    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String decapitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        // Acronyms such as "JRE" stay as they are.
        if (s.length() > 1 && Character.isUpperCase(s.charAt(1))) {
            return s;
        }
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Upper-cases the first letter of every word.
     */
    public static String capitalizeWords(String s) {
        StringBuilder result = new StringBuilder(s.length());
        boolean start = true;
        for (char c : s.toCharArray()) {
            result.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * A label for use within a sentence: the first letter upper-cased.
     */
    public static String formatLabel(String label) {
        return capitalize(label.trim());
    }

    /**
     * A field label made into a window title: mnemonic markers and a trailing colon or ellipsis
     * removed.
     */
    public static String escapeTitle(String label) {
        String title = label.replace("&", "").trim();
        if (title.endsWith(":")) {
            title = title.substring(0, title.length() - 1);
        } else if (title.endsWith("...")) {
            title = title.substring(0, title.length() - 3);
        }
        return title.trim();
    }

    /**
     * "a" or "an", by the first letter of word.
     */
    public static String getIndefiniteArticle(String word) {
        if (!word.isEmpty() && "aeiou".indexOf(Character.toLowerCase(word.charAt(0))) >= 0) {
            return "an";
        }
        return "a";
    }

    public static String ensurePrefix(String s, String prefix) {
        return s.startsWith(prefix) ? s : prefix + s;
    }

    public static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    public static boolean matches(String s1, String s2) {
        return Objects.equals(s1, s2);
    }

    /**
     * Replaces every occurrence of search; an empty or null search leaves s unchanged.
     */
    public static String replace(String s, String search, String replacement) {
        if (s == null || search == null || search.isEmpty()) {
            return s;
        }
        return s.replace(search, replacement == null ? "" : replacement);
    }

    /**
     * Replaces each search[i] with replacement[i], in order.
     */
    public static String replace(String s, String[] search, String[] replacement) {
        for (int i = 0; i < search.length; i++) {
            s = replace(s, search[i], replacement[i]);
        }
        return s;
    }

    public static int countOccurrences(char c, String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    public static int indexOfIgnoreCase(String s, String search, int fromIndex) {
        return s.toLowerCase(Locale.ROOT).indexOf(search.toLowerCase(Locale.ROOT), fromIndex);
    }

    /**
     * Backslash escapes for backslash, newline, carriage return and tab; unescape reverses it.
     */
    public static String escape(String s) {
        StringBuilder result = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\' -> result.append("\\\\");
                case '\n' -> result.append("\\n");
                case '\r' -> result.append("\\r");
                case '\t' -> result.append("\\t");
                default -> result.append(c);
            }
        }
        return result.toString();
    }

    public static String unescape(String s) {
        StringBuilder result = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                switch (next) {
                    case 'n' -> result.append('\n');
                    case 'r' -> result.append('\r');
                    case 't' -> result.append('\t');
                    default -> result.append(next);
                }
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * The path of file, with the middle replaced by "..." when it is longer than maxLength.
     */
    public static String shortenPath(File file, Integer maxLength) {
        String path = file == null ? "" : file.getPath();
        if (maxLength == null || path.length() <= maxLength || maxLength < 5) {
            return path;
        }
        int keep = maxLength - 3;
        int head = keep / 2;
        return path.substring(0, head) + "..." + path.substring(path.length() - (keep - head));
    }

    /**
     * Splits a command line at unquoted white space into target. Double or single quotes group
     * words and are removed; a backslash before a quote keeps the quote.
     */
    public static void splitCommandLine(List<String> target, String commandLine) {
        StringBuilder current = new StringBuilder();
        boolean inToken = false;
        char quote = 0;
        for (int i = 0; i < commandLine.length(); i++) {
            char c = commandLine.charAt(i);
            if (c == '\\' && i + 1 < commandLine.length() && (commandLine.charAt(i + 1) == '"' || commandLine.charAt(i + 1) == '\'')) {
                current.append(commandLine.charAt(++i));
                inToken = true;
            } else if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inToken = true;
            } else if (Character.isWhitespace(c)) {
                if (inToken) {
                    target.add(current.toString());
                    current.setLength(0);
                    inToken = false;
                }
            } else {
                current.append(c);
                inToken = true;
            }
        }
        if (inToken) {
            target.add(current.toString());
        }
    }

    public static void splitArguments(List<String> target, String arguments) {
        splitCommandLine(target, arguments);
    }

    public static List<String> splitArguments(String arguments) {
        List<String> result = new ArrayList<>();
        splitCommandLine(result, arguments);
        return result;
    }

    /**
     * Compares dotted versions such as "1.8.0_202" or "17.0.2" number by number; missing
     * numbers count as 0.
     */
    static int compareVersions(String v1, String v2) {
        String[] p1 = v1.trim().split("[^0-9]+");
        String[] p2 = v2.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            long n1 = i < p1.length && !p1[i].isEmpty() ? Long.parseLong(p1[i]) : 0;
            long n2 = i < p2.length && !p2[i].isEmpty() ? Long.parseLong(p2[i]) : 0;
            if (n1 != n2) {
                return Long.compare(n1, n2);
            }
        }
        return 0;
    }

    public static boolean isVersionAtLeast(String version, String minimum) {
        return compareVersions(version, minimum) >= 0;
    }

    public static boolean isAtLeastVersion(String version, String minimum) {
        return isVersionAtLeast(version, minimum);
    }

    /**
     * True unless both are given and min is above max.
     */
    public static boolean isVersionInOrder(String min, String max) {
        return min.trim().isEmpty() || max.trim().isEmpty() || compareVersions(min, max) <= 0;
    }

    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getStackTraceText(Throwable t) {
        return t == null ? "" : getStackTrace(t);
    }

    public static String stackTraceOf(Throwable t) {
        return getStackTrace(t);
    }

    public static String stackTraceToString(Throwable t) {
        return getStackTrace(t);
    }
}
