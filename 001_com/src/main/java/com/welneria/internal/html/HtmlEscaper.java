package com.welneria.internal.html;

public class HtmlEscaper {
    public static String escape(String s) {
        return StringEscaper.escape(s);
    }
}
