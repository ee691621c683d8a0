package com.melmedor.config;

/** Settings given on the command line (variables, variable files) could not be read. */
public class ConfigException extends RuntimeException {
    public ConfigException(String message) {
        super(message);
    }
}
