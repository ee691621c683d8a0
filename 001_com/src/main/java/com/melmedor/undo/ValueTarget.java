package com.melmedor.undo;

/**
 * Writes a bound value into the model.
 */
@FunctionalInterface
public interface ValueTarget<T> {
  void set(T value);
}
