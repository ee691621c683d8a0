package com.melmedor.undo;

/**
 * Reads a bound model value. The flag is passed on to settings getters such as
 * getMinVersion(boolean); bindings read with false.
 */
@FunctionalInterface
public interface ValueSource<T> {
  T get(boolean flag);

  static <T> ValueSource<T> ofPrimitive(PrimitiveValueSource<T> source) {
    return flag -> source.get();
  }
}
