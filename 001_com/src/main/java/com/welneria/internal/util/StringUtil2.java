/*
 * Mostly forwards string helpers to StringUtils and CommandLineUtil, and adds left padding and
 * category names built from display names.
 */
package com.welneria.internal.util;

import java.util.List;

/**
 * String helpers of the media compilers and bean infos.
 */
public class StringUtil2 {
    public static String capitalize(String s) {
        return StringUtils.capitalize(s);
    }

    /**
     * Gives the same result as capitalize: only the first character is upper-cased and the rest is
     * kept as it is.
     */
    public static String capitalizeFirst(String s) {
        return StringUtils.capitalize(s);
    }

    public static String capitalizeWords(String s) {
        return StringUtils.capitalizeWords(s);
    }

    public static String decapitalize(String s) {
        return StringUtils.decapitalize(s);
    }

    public static int countOccurrences(char c, String s) {
        return StringUtils.countOccurrences(c, s);
    }

    public static String join(List<String> parts, String separator) {
        return String.join(separator, parts);
    }

    /**
     * Prepends padding until s reaches length; an s already that long or longer comes back
     * unchanged, never cut. Example: padLeft("7", '0', 3) gives "007".
     */
    public static String padLeft(String s, char padding, int length) {
        StringBuilder result = new StringBuilder();
        for (int i = s.length(); i < length; i++) {
            result.append(padding);
        }
        return result.append(s).toString();
    }

    public static void splitCommandLine(List<String> target, String commandLine) {
        StringUtils.splitCommandLine(target, commandLine);
    }

    public static String joinCommandLine(String[] args) {
        return CommandLineUtil.joinCommandLine(args);
    }

    /**
     * A property category named after a bean's display name, e.g. "Program group selector" gives
     * "Program Group Selector".
     */
    public static String toCategoryName(String displayName) {
        // The trim makes sure the first character is a letter, because capitalizeWords upper-cases
        // the first character and each character after white space.
        return StringUtils.capitalizeWords(displayName.trim());
    }
}
