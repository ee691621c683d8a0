package com.welneria.internal.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a string that is never translated, such as a type name.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NotLocalized {
}
