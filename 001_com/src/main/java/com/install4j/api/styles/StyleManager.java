package com.install4j.api.styles;

/**
 * Finds the styles of an installer by id.
 */
public interface StyleManager {
    Style getStyleById(String styleId);
}
