package com.welneria.internal.lazy;

/**
 * Makes a lazily created value (see Lazy2).
 */
@FunctionalInterface
public interface Factory<T> extends Lazy.Factory<T> {
}
