package com.welneria.internal.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a string (or a key of a string) that is translated for display.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Localizable {
}
