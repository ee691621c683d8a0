package com.melmedor.undo;

/**
 * Reads a bound model value through a getter without parameters.
 */
@FunctionalInterface
public interface PrimitiveValueSource<T> {
  T get();
}
