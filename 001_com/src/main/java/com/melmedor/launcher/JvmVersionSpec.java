/*
 * Parses the version expressions of version-specific VM options into a kind plus either major
 * version bounds or a wildcard pattern, carried with the option line they apply to. parseList
 * turns each option of VmOptions into one spec, in order. parse tries the forms in turn: *, a
 * quoted wildcard, a single major version, then a range. Any other text stops the build with a
 * BuildException that names the expression.
 */
package com.melmedor.launcher;

import com.melmedor.b.settings.JavaOption;
import com.melmedor.b.settings.VmOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version expression of version-specific VM options with its options: * for all versions, a
 * quoted version with the wildcards * and ?, a major version (1.8 counts as 8), a range (11-13)
 * or a half-open range (-1.8, 9-).
 */
public class JvmVersionSpec {
    private static final String MAJOR = "(1\\.\\d+|\\d+)";
    private static final Pattern EQUAL_PATTERN = Pattern.compile(MAJOR);
    private static final Pattern RANGE_PATTERN = Pattern.compile(MAJOR + "?-" + MAJOR + "?");
    private static final Pattern WILDCARD_PATTERN = Pattern.compile("\"([0-9._+*?a-zA-Z-]+)\"");

    /**
     * isMajorVersionBased is true for the kinds that use minMajor and maxMajor; ALL and WILDCARD
     * leave both at 0.
     */
    public enum Kind {
        ALL, WILDCARD, EQUAL, RANGE, MIN, MAX;

        public static boolean isMajorVersionBased(Kind kind) {
            return kind == EQUAL || kind == RANGE || kind == MIN || kind == MAX;
        }
    }

    private final Kind kind;
    private final String pattern;
    /**
     * A bound of 0 means none: MAX has minMajor 0 and MIN has maxMajor 0.
     */
    private final int minMajor;
    private final int maxMajor;
    private final String options;

    private JvmVersionSpec(Kind kind, String pattern, int minMajor, int maxMajor, String options) {
        this.kind = kind;
        this.pattern = pattern;
        this.minMajor = minMajor;
        this.maxMajor = maxMajor;
        this.options = options;
    }

    public static List<JvmVersionSpec> parseList(VmOptions vmOptions) throws BuildException {
        List<JvmVersionSpec> specs = new ArrayList<>();
        for (JavaOption option : vmOptions.getOptions()) {
            specs.add(parse(option.getVersion(true), option.getLine(true)));
        }
        return specs;
    }

    public static JvmVersionSpec parse(String expression, String options) throws BuildException {
        // Surrounding whitespace is ignored, and the stored pattern is the trimmed text.
        String value = expression.trim();
        if (value.equals("*")) {
            return new JvmVersionSpec(Kind.ALL, "*", 0, 0, options);
        }
        Matcher matcher = WILDCARD_PATTERN.matcher(value);
        if (matcher.matches()) {
            return new JvmVersionSpec(Kind.WILDCARD, matcher.group(1), 0, 0, options);
        }
        // 1.8 matches here and becomes major 8, while 11 stays 11; the pattern keeps the text as
        // written.
        matcher = EQUAL_PATTERN.matcher(value);
        if (matcher.matches()) {
            int major = toMajor(matcher.group(1));
            return new JvmVersionSpec(Kind.EQUAL, value, major, major, options);
        }
        matcher = RANGE_PATTERN.matcher(value);
        // The null check rejects a lone "-", which the pattern matches with both groups empty.
        if (matcher.matches() && (matcher.group(1) != null || matcher.group(2) != null)) {
            if (matcher.group(1) == null) {
                // -1.8 gives MAX with maxMajor 8.
                return new JvmVersionSpec(Kind.MAX, value, 0, toMajor(matcher.group(2)), options);
            } else if (matcher.group(2) == null) {
                // 9- gives MIN with minMajor 9.
                return new JvmVersionSpec(Kind.MIN, value, toMajor(matcher.group(1)), 0, options);
            } else {
                return new JvmVersionSpec(Kind.RANGE, value, toMajor(matcher.group(1)), toMajor(matcher.group(2)), options);
            }
        }
        throw new BuildException("Invalid Java version expression for version-specific VM options: " + expression);
    }

    private static int toMajor(String version) {
        // Only a leading "1." is dropped, so 1.8 gives 8 while 17 and 10 stay as they are.
        return Integer.parseInt(version.startsWith("1.") ? version.substring(2) : version);
    }

    public Kind getKind() {
        return kind;
    }

    public String getPattern() {
        return pattern;
    }

    public int getMinMajor() {
        return minMajor;
    }

    public int getMaxMajor() {
        return maxMajor;
    }

    public String getOptions() {
        return options;
    }
}
