/*
 * Reads os.name and os.arch once, at class load, lower-cased with the English locale. It answers
 * platform questions by prefix and exact match against them.
 */
package com.install4j.buildtools.shadowed.ejt.util;

import java.util.Locale;

/**
 * The operating system the build tool runs on.
 */
public class CommonPlatformUtil {
    /**
     * The English locale keeps lower-casing independent of the default locale. When a property is
     * missing, the empty default makes every check return false.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
    private static final String OS_ARCH = System.getProperty("os.arch", "").toLowerCase(Locale.ENGLISH);

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMacOS() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinuxX64() {
        // Both amd64 and x86_64 are accepted as names of the same 64-bit architecture.
        return OS_NAME.startsWith("linux") && (OS_ARCH.equals("amd64") || OS_ARCH.equals("x86_64"));
    }
}
