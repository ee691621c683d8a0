/*
 * Maps a version string to the newest listed Java release at or below it, and prints release 8 as
 * "1.8" and later releases as plain numbers.
 */
package com.welneria.codeeditor.actions;

import com.welneria.internal.util.FeatureFlags;

public enum JavaVersion {

    JAVA_25(25),
    JAVA_21(21),
    JAVA_17(17),
    JAVA_11(11),
    JAVA_1_8(8);

    private static final JavaVersion[] VALUES = JavaVersion.values();

    /**
     * Constants are declared newest first, so the loop returns the first one at or below the
     * parsed major: a major of 19 yields JAVA_17, while null, empty or a major below 8 falls back
     * to JAVA_1_8.
     */
    public static JavaVersion fromVersionString(String version) {
        if (version == null || version.isEmpty()) {
            return VALUES[VALUES.length - 1];
        }
        int majorVersion = FeatureFlags.getMajorVersion(version);
        for (JavaVersion javaVersion: VALUES) {
            if (javaVersion.majorVersion <= majorVersion) {
                return javaVersion;
            }
        }
        return VALUES[VALUES.length - 1];
    }

    private final int majorVersion;

    private JavaVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public String getVersionString() {
        return majorVersion <= 8 ? "1." + majorVersion : String.valueOf(majorVersion);
    }
}
