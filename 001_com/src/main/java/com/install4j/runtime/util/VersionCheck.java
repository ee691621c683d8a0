package com.install4j.runtime.util;

/**
 * Compares dotted version strings such as "1.8.0_202" or "17.0.2"; a leading "1." of old Java
 * versions is ignored, so "1.8" equals "8".
 */
public class VersionCheck {

    /**
     * True if the version is at least the minimum version. A null or empty version is not
     * compatible.
     */
    public static boolean checkCompatible(String minimumVersion, String version) {
        if (version == null || version.trim().isEmpty()) {
            return false;
        }
        return compare(version, minimumVersion) >= 0;
    }

    private static int compare(String version1, String version2) {
        int[] parts1 = parse(version1);
        int[] parts2 = parse(version2);
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? parts1[i] : 0;
            int part2 = i < parts2.length ? parts2[i] : 0;
            if (part1 != part2) {
                return Integer.compare(part1, part2);
            }
        }
        return 0;
    }

    private static int[] parse(String version) {
        String normalized = version.trim();
        if (normalized.startsWith("1.") && normalized.length() > 2) {
            normalized = normalized.substring(2);
        }
        String[] tokens = normalized.split("[._\\-+]");
        int[] parts = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            String digits = tokens[i].replaceAll("\\D.*$", "");
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
        return parts;
    }
}
