package com.install4j.runtime.beans;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the bean infos and their no-argument constructors that the IDE loads.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BeanInfo {
}
