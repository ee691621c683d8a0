package com.welneria.internal.license;

/**
 * The licence texts under the short name the launcher uses.
 */
public class Messages {
    public static String getMessage(String key, Object... args) {
        return LicenseMessages.getMessage(key, args);
    }
}
