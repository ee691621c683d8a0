package com.welneria.internal.util;

/**
 * A choice with a description shown next to it; the long description (a tool tip, say) is the
 * description unless a choice has a longer one.
 */
public interface Described {
    default String getDescription() {
        return getLongDescription();
    }

    default String getLongDescription() {
        return getDescription();
    }
}
