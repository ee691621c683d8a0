package com.melmedor.undo;

/** Reads a model value that has no resolved form. */
@FunctionalInterface
public interface PrimitiveValueSource<T> {
  T get();
}
