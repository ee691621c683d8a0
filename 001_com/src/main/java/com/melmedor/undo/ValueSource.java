package com.melmedor.undo;

/** Reads a model value; resolve asks for the value with variables resolved. */
@FunctionalInterface
public interface ValueSource<T> {
  T get(boolean resolve);

  static <T> ValueSource<T> ofPrimitive(PrimitiveValueSource<T> source) {
    return resolve -> source.get();
  }
}
