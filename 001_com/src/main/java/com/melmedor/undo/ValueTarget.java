package com.melmedor.undo;

/** Writes a model value. */
@FunctionalInterface
public interface ValueTarget<T> {
  void set(T value);
}
