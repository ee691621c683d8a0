package com.welneria.internal.html;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a string that holds HTML text.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface HtmlText {
}
