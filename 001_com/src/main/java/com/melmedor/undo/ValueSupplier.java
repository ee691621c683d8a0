package com.melmedor.undo;

/**
 * Reads the current value shown by a component.
 */
@FunctionalInterface
public interface ValueSupplier<T> {
  T get();
}
