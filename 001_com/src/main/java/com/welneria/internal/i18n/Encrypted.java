package com.welneria.internal.i18n;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a key whose bundle value is stored encrypted.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Encrypted {
}
