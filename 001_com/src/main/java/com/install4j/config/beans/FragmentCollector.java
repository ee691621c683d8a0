package com.install4j.config.beans;

/**
 * Receives the files and text fragments a bean config contributes to the build. Returns false
 * when it does not take the given value (for example an empty one).
 */
public interface FragmentCollector {
    boolean addFragment(String key, String description, String value);
}
