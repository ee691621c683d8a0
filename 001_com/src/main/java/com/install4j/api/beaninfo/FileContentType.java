package com.install4j.api.beaninfo;

/**
 * The kind of content of a file property, which decides the editor the IDE offers.
 */
public enum FileContentType {
    TEXT, HTML, OTHER
}
