package com.welneria.internal.util;

/**
 * Short form of StringUtils used by the launcher builders.
 */
public class StringUtil {
    public static String capitalize(String s) {
        return StringUtils.capitalize(s);
    }
}
