package com.install4j.config.variables;

import java.util.EnumSet;

/**
 * A variable whose value has a declared Java type; null when no type is declared.
 */
public interface JavaTypedVariable {
    Class getJavaType();

    /** Special values allowed besides the type's values; null when not restricted. */
    EnumSet<AllowedValue> getAllowedValues();
}
