package com.welneria.internal.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a string that is already translated.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Localized {
}
