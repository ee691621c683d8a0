/*
 * Passes pattern matching straight to PatternUtils: createMatchers builds the matchers once, and
 * matches is true when any one of them finds a match in the text.
 */
package com.welneria.internal.util;

import java.util.regex.Matcher;

/**
 * Matching of searched texts; see PatternUtils.
 */
public class TextSearchUtil {
    public static Matcher[] createMatchers(String pattern, TextFilter options, boolean wholeWords, boolean splitWords, boolean fullText) {
        return PatternUtils.createMatchers(pattern, options, wholeWords, splitWords, fullText);
    }

    public static boolean matches(String text, Matcher[] matchers) {
        return PatternUtils.matches(text, matchers);
    }
}
