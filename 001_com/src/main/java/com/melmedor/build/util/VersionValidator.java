package com.melmedor.build.util;

/**
 * Version numbers in the form Windows installers accept.
 */
public class VersionValidator {
    /**
     * The first three numbers of version, separated by dots; "-", "_" and "," also separate. A
     * missing or non-numeric part becomes 0, so "2.1-beta" gives "2.1.0".
     */
    public static String normalizeVersion(String version) {
        String[] parts = version.replace('-', '.').replace('_', '.').replace(',', '.').split("\\.");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                result.append('.');
            }
            result.append(i < parts.length ? leadingNumber(parts[i]) : 0);
        }
        return result.toString();
    }

    private static int leadingNumber(String part) {
        String trimmed = part.trim();
        int end = 0;
        while (end < trimmed.length() && Character.isDigit(trimmed.charAt(end))) {
            end++;
        }
        try {
            return end == 0 ? 0 : Integer.parseInt(trimmed.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
