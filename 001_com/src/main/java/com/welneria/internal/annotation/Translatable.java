package com.welneria.internal.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a constant whose value is a translated bean info text.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Translatable {
}
