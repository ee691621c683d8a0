package com.welneria.internal.i18n;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a message that is a MessageFormat pattern.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface FormatPattern {
}
