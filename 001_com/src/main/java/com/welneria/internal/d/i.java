package com.welneria.internal.d;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a help text parameter of a bean info.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface i {
}
