package com.install4j.config.beans;

/**
 * Receives the text properties a bean config holds besides its bean (scripts, messages).
 */
public interface PropertyCollector {
    void add(String key, String label, String value);
}
