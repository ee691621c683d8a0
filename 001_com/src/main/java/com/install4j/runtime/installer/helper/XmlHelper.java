/*
 * Turns text into XML-escaped text, one char at a time.
 */
package com.install4j.runtime.installer.helper;

/**
 * XML text helpers.
 */
public class XmlHelper {
    /**
     * Each of < > & " ' becomes its entity, so the result fits element text and attribute values
     * in either quote, for example "a<b & c" gives "a&lt;b &amp; c"; other chars pass unchanged.
     */
    public static String escapeXmlText(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<' -> builder.append("&lt;");
                case '>' -> builder.append("&gt;");
                case '&' -> builder.append("&amp;");
                case '"' -> builder.append("&quot;");
                case '\'' -> builder.append("&apos;");
                default -> builder.append(c);
            }
        }
        return builder.toString();
    }
}
