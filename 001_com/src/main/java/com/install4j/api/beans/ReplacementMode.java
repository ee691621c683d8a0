package com.install4j.api.beans;

/**
 * How variable values are escaped when they are replaced in a text.
 */
public enum ReplacementMode {
    PLAIN, XML, JAVA_PROPERTIES
}
