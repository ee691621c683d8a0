package com.install4j.runtime.installer.platform.unix;

/**
 * Unix file mode conversions.
 */
public class LegacyUnixFileSystem {

    /**
     * The numeric mode of a permission string like "rwxr-xr-x", or -1 if it is malformed.
     */
    public static int fromJavaTypeMode(String permissions) {
        if (permissions == null || permissions.length() != 9) {
            return -1;
        }
        int mode = 0;
        for (int i = 0; i < 9; i++) {
            char c = permissions.charAt(i);
            if (c != '-' && c != "rwx".charAt(i % 3)) {
                return -1;
            }
            mode = (mode << 1) | (c == '-' ? 0 : 1);
        }
        return mode;
    }
}
