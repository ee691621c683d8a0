package com.welneria.internal.util;

/**
 * Whether a tree node or section is shown expanded or collapsed.
 */
public enum ExpansionMode {
    EXPANDED,
    COLLAPSED
}
