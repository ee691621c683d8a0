package com.welneria.internal.util;

/**
 * Texts of the build log. The log is written in English, so a text translates to itself.
 */
public class I18n {
    public static String translate(String text) {
        return text;
    }
}
