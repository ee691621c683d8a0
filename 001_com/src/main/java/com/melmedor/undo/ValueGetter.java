package com.melmedor.undo;

/** A getter with resolve flag, as passed to bind of an undoable component. */
@FunctionalInterface
public interface ValueGetter<T> extends ValueSource<T> {
  static <T> ValueGetter<T> ofPrimitive(PrimitiveValueSource<T> source) {
    return resolve -> source.get();
  }
}
