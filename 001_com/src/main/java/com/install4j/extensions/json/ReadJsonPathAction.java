package com.install4j.extensions.json;

/**
 * Reads the value or values a JSONPath expression selects into a variable.
 */
public class ReadJsonPathAction extends AbstractJsonReadAction {
}
