package com.install4j.buildtools.shadowed.ejt.util;

/**
 * String helpers of the build tools.
 */
public class CommonStringUtil {
    private static final String PERMISSIONS = "rwxrwxrwx";

    /**
     * Turns a Unix mode such as 0755 into the form of PosixFilePermissions, "rwxr-xr-x".
     */
    public static String toJavaTypeMode(int mode) {
        StringBuilder builder = new StringBuilder(9);
        for (int i = 0; i < 9; i++) {
            builder.append((mode & (1 << (8 - i))) != 0 ? PERMISSIONS.charAt(i) : '-');
        }
        return builder.toString();
    }
}
