package com.welneria.internal.util;

import com.welneria.internal.html.StringEscaper;

/**
 * Formats Java type names for display.
 */
public class TypeNames {
    /**
     * Unless qualified, package names are dropped, also inside type arguments
     * ("java.util.List<java.lang.String>" gives "List<String>"); html escapes the result.
     */
    public static String format(String type, boolean qualified, boolean html) {
        String result = qualified ? type : type.replaceAll("\\b[a-z_$][\\w$]*\\.", "");
        return html ? StringEscaper.escapeHtml(result) : result;
    }
}
