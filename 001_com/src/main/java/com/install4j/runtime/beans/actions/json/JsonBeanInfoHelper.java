/*
 * Holds the shared JSONPath property key, its display name and HTML text fragments for JSON action
 * descriptions.
 */
package com.install4j.runtime.beans.actions.json;

import com.welneria.internal.annotations.Html;

public class JsonBeanInfoHelper {

    public static final String PROPERTY_JSON_PATH = "jsonPath";
    public static final String DISPLAY_NAME_JSON_PATH = "JSONPath";
    /**
     * HTML fragment describing an indefinite expression, with HTML-escaped angle brackets, for
     * embedding in property help text.
     */
    public
    @Html
    static final String INDEFINITE_EXPRESSION_INFO = "(containing \"<tt>..</tt>\", \"<tt>?(&lt;expression&gt;)</tt>\" or multiple array indices)";

    /**
     * Builds an HTML anchor whose visible text is DISPLAY_NAME_JSON_PATH.
     */
    public
    @Html
    static String getJsonPathLink() {
        return "<a href=\"https://jsonpath.com/\">" + DISPLAY_NAME_JSON_PATH + "</a>";
    }
}
