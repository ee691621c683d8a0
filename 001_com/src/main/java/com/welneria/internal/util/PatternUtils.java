package com.welneria.internal.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds regex matchers from a search text and its TextFilter options.
 */
public class PatternUtils {
    /**
     * wholeWords: matches must be whole words; splitWords: one matcher per white-space separated
     * word of pattern; fullText: a match must cover the whole text.
     */
    public static Matcher[] createMatchers(String pattern, TextFilter options, boolean wholeWords, boolean splitWords, boolean fullText) {
        List<Matcher> matchers = new ArrayList<>();
        String[] words = splitWords && options.getMatchMode() != TextFilter.MatchMode.REGEX ? pattern.trim().split("\\s+") : new String[]{pattern};
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            String regex = switch (options.getMatchMode()) {
                case CONTAINS -> Pattern.quote(word);
                case STARTS_WITH -> "^" + Pattern.quote(word);
                case WILDCARD -> Pattern.quote(word).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
                case REGEX -> word;
            };
            if (wholeWords) {
                regex = "\\b(?:" + regex + ")\\b";
            }
            if (fullText) {
                regex = "^(?:" + regex + ")$";
            }
            int flags = options.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
            matchers.add(Pattern.compile(regex, flags).matcher(""));
        }
        return matchers.toArray(new Matcher[0]);
    }

    /**
     * True if one of the matchers finds a match in text.
     */
    public static boolean matches(String text, Matcher[] matchers) {
        for (Matcher matcher : matchers) {
            if (matcher.reset(text).find()) {
                return true;
            }
        }
        return false;
    }
}
