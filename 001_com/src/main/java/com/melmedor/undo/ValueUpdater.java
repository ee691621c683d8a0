package com.melmedor.undo;

/**
 * Shows a value in a component after undo or redo.
 */
@FunctionalInterface
public interface ValueUpdater<T> {
  void update(T value);
}
