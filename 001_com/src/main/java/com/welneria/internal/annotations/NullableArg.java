package com.welneria.internal.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an argument that callers may pass as null.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NullableArg {
}
