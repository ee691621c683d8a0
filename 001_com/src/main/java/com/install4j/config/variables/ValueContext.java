package com.install4j.config.variables;

import com.welneria.internal.html.HtmlText;

/**
 * The shared view of variables and variable definitions used to format references; the description
 * is HTML.
 */
public interface ValueContext {
    String getName();
    @HtmlText String getDescription();
    String getCategory();

    /**
     * The Java type of a typed variable, for example "java.lang.Integer", or "" when it has none.
     */
    default String getTypeString() {
        Class<?> type = this instanceof JavaTypedVariable ? ((JavaTypedVariable) this).getJavaType() : null;
        return type == null ? "" : type.getName();
    }
}
