package com.welneria.internal.lazy;

/**
 * Holds the factory type of lazily made values (see Lazy2).
 */
public class Lazy {
    @FunctionalInterface
    public interface Factory<T> extends Lazy2.Factory<T> {
    }
}
