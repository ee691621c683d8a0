package com.install4j.extensions.json;

/**
 * Counts the matches of a JSONPath expression into an Integer variable.
 */
public class CountJsonPathAction extends AbstractJsonReadAction {
}
