package com.welneria.internal.util;

/**
 * A supplier whose get may throw any exception.
 */
@FunctionalInterface
public interface ThrowingSupplier<T> {
    T get() throws Throwable;
}
