package com.welneria.internal.util;

/**
 * Settings read once at start-up (system properties) and Java version parsing.
 */
public class FeatureFlags {
    /** The feature version of the running Java runtime. */
    public static final int JAVA_VERSION = Runtime.version().feature();
    /** Where JRE bundles are downloaded from unless a project says otherwise. */
    public static final String DEFAULT_BUNDLE_BASE = System.getProperty("welneria.bundleBase", "https://www.vendor.example/jres");
    /** Follow the Windows light/dark setting; off with -Dwelneria.windowsThemeSync=false. */
    public static final boolean WINDOWS_THEME_SYNC = !"false".equals(System.getProperty("welneria.windowsThemeSync"));
    /** macOS key bindings in editors; off with -Dwelneria.macHotkeys=false. */
    public static boolean macHotkeysEnabled = !"false".equals(System.getProperty("welneria.macHotkeys"));

    /**
     * The major version of "1.8.0_202" (8), "11.0.2" (11) or "17" (17); throws
     * NumberFormatException for text without a leading number.
     */
    public static int parseMajorVersion(String version) {
        String[] parts = version.trim().split("[^0-9]+");
        int first = Integer.parseInt(parts[0]);
        return first == 1 && parts.length > 1 ? Integer.parseInt(parts[1]) : first;
    }

    /**
     * Like parseMajorVersion, but 0 for text that is not a version.
     */
    public static int getMajorVersion(String version) {
        try {
            return parseMajorVersion(version);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
