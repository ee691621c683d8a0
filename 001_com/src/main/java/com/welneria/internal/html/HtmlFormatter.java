package com.welneria.internal.html;

import java.util.List;

/**
 * Formats lists for HTML text.
 */
public class HtmlFormatter {
    public enum Conjunction {
        AND("and"),
        OR("or");

        private final String word;

        Conjunction(String word) {
            this.word = word;
        }
    }

    /**
     * "<b>a</b>, <b>b</b> or <b>c</b>": the escaped items in bold, the last joined by the
     * conjunction.
     */
    public static String formatList(List<String> items, Conjunction conjunction) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                result.append(i == items.size() - 1 ? " " + conjunction.word + " " : ", ");
            }
            result.append("<b>").append(StringEscaper.escape(items.get(i))).append("</b>");
        }
        return result.toString();
    }

    /**
     * "a, b and c": the items as plain text, the last joined by the conjunction.
     */
    public static String join(List<String> items, Conjunction conjunction) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                result.append(i == items.size() - 1 ? " " + conjunction.word + " " : ", ");
            }
            result.append(items.get(i));
        }
        return result.toString();
    }
}
