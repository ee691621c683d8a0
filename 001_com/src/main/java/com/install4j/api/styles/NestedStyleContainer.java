package com.install4j.api.styles;

import java.util.Collection;

/**
 * A style that contains other styles.
 */
public interface NestedStyleContainer {
    Collection<String> getNestedStyleIds();
}
