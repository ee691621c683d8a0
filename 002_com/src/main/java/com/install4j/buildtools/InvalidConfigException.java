package com.install4j.buildtools;

/**
 * A build tool task was configured with missing or conflicting options.
 */
public class InvalidConfigException extends Exception {
    public InvalidConfigException(String message) {
        super(message);
    }
}
