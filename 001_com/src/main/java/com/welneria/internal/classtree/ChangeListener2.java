package com.welneria.internal.classtree;

/**
 * Hears when the classes of a provider change.
 */
public interface ChangeListener2 {
    void onChange(ChangeEvent2 event);
}
