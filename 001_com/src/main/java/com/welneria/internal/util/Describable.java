package com.welneria.internal.util;

/**
 * A choice with a description shown next to it.
 */
public interface Describable {
    String getDescription();
}
