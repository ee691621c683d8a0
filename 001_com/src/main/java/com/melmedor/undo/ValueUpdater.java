package com.melmedor.undo;

/** Shows a value in its component again after undo or redo. */
@FunctionalInterface
public interface ValueUpdater<T> {
  void update(T value);
}
