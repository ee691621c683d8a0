package com.welneria.internal.html;

/**
 * Escapes text for HTML: &amp;, &lt;, &gt; and &quot;.
 */
public class StringEscaper {
    public static String escape(String s) {
        return escapeHtml(s);
    }

    public static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> result.append("&amp;");
                case '<' -> result.append("&lt;");
                case '>' -> result.append("&gt;");
                case '"' -> result.append("&quot;");
                default -> result.append(c);
            }
        }
        return result.toString();
    }
}
