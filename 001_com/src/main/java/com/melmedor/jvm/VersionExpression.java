package com.melmedor.jvm;

import java.util.regex.Pattern;

/**
 * Java version expressions of version-specific VM parameters: a major version (1.8, 12), a range
 * (11-13), a half-open range (-1.8, 9-), a quoted version with * and ? wildcards ("1.8.0_1??")
 * or * alone.
 */
public class VersionExpression {
    private static final String MAJOR = "(1\\.\\d+|\\d+)";
    private static final Pattern PATTERN = Pattern.compile(
            "\\*|" + MAJOR + "|" + MAJOR + "?-" + MAJOR + "|" + MAJOR + "-|\"[0-9._+*?a-zA-Z-]+\"");

    private VersionExpression() {
    }

    public static boolean isValid(String expression) {
        return PATTERN.matcher(expression.trim()).matches() && !expression.trim().equals("-");
    }
}
