package com.welneria.internal.d;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member for internal use only, hidden from the user.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
