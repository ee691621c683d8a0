package com.install4j.api.beaninfo;

/**
 * Maps the values of properties of one class and context to a fixed list of choices.
 */
public interface EnumerationMapper {
    Class getEnumerationClass();

    EnumerationMapEntry[] getEnumerationMapEntries();

    String getContext();
}
