package com.install4j.extensions.json;

/**
 * Where the JSON value of a modification comes from.
 */
public enum JsonValueSource {
    TEXT, VARIABLE
}
