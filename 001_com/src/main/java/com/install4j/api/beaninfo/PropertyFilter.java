package com.install4j.api.beaninfo;

/**
 * Selects the properties of a nested bean that are shown.
 */
public interface PropertyFilter {
    boolean isPropertyIncluded(String propertyName);
}
