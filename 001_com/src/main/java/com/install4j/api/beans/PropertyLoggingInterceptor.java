package com.install4j.api.beans;

/**
 * Lets a bean change the value that is written to the installer log for one of its properties.
 */
public interface PropertyLoggingInterceptor {
    Object getLogValueForProperty(String propertyName, Object value);
}
