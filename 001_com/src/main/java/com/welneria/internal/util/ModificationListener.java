package com.welneria.internal.util;

/**
 * Told whenever the thing it watches was changed.
 */
public interface ModificationListener {
    void modified();
}
