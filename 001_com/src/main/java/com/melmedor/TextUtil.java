package com.melmedor;

/**
 * Text helpers for messages that are written both to dialogs and to the console.
 */
public class TextUtil {
    /**
     * Drops HTML tags, turns line breaks into new lines and decodes the basic entities.
     */
    public static String toPlainText(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?i)<br\\s*/?>|<p>", "\n").replaceAll("<[^>]*>", "")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
