package com.install4j.config.variables;

/**
 * A variable whose value has a declared Java type; null when no type is declared.
 */
public interface JavaTypedVariable {
    Class getJavaType();
}
