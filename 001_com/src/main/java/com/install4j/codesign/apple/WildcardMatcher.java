/*
 * Glob-style matching in which wildcards are read from the first argument, text, while the second
 * is compared literally; '?' matches any one character and '*' any run. Past-the-end positions
 * read as NUL, so an embedded NUL ends a string early.
 */
package com.install4j.codesign.apple;

public class WildcardMatcher {
    public static boolean matches(String text, String pattern) {
        int i = 0, j = 0;
        int patternLength = pattern.length();
        int stringLength = text.length();
        for (; charOrNul(pattern, i, patternLength) != '\0'; i++) {
            switch (charOrNul(text, j, stringLength)) {
                // A run of stars is skipped, and stars at the end match everything left. Otherwise
                // each later suffix of pattern is tried recursively: matches("a*c", "abbc") tries
                // "bbc", "bc", then "c" and succeeds.
                case '*':
                    do {
                        ++j;
                    } while (charOrNul(text, j, stringLength) == '*');
                    if (charOrNul(text, j, stringLength) == '\0')
                        return true;
                    while (charOrNul(pattern, i, patternLength) != '\0') {
                        if (matches(text.substring(j), pattern.substring(i))) {
                            return true;
                        }
                        i++;
                    }
                    return false;
                case '?':
                    break;
                default:
                    if (charOrNul(pattern, i, patternLength) != charOrNul(text, j, stringLength))
                        return false;
                    break;
            }
            j++;
        }
        // Trailing stars left in text match nothing once pattern is used up.
        while (j < stringLength && charOrNul(text, j, stringLength) == '*')
            j++;
        return charOrNul(text, j, stringLength) == '\0';
    }

    private static char charOrNul(String string, int index, int length) {
        if (index < length) {
            return string.charAt(index);
        }
        return '\0';
    }
}
