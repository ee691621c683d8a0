package com.install4j.api.beaninfo;

/**
 * Converts the values of properties of one class and context to and from their text form, with
 * an optional customizer dialog for editing.
 */
public interface PropertyConverter {
    Class getPropertyClass();

    String getContext();

    String toString(Object value);

    boolean supportsFromString();

    Object fromString(String s);

    Class getPropertyCustomizerClass();
}
