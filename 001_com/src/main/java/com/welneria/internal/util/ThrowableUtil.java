/*
 * Gives the printed stack trace of t, or an empty string for null.
 */
package com.welneria.internal.util;

public class ThrowableUtil {
    public static String getStackTraceText(Throwable t) {
        return StringUtils.getStackTraceText(t);
    }
}
