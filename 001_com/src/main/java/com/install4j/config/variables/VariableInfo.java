package com.install4j.config.variables;

import com.welneria.internal.html.HtmlText;

/**
 * The shared view of variables and variable definitions used to format references; the description
 * is HTML.
 */
public interface VariableInfo {
    String getName();
    @HtmlText String getDescription();
    String getCategory();
}
