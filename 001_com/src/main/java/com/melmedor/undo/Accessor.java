package com.melmedor.undo;

/** A getter with resolve flag, as passed to bind of an undoable component. */
@FunctionalInterface
public interface Accessor<T> extends ValueSource<T> {
  static <T> Accessor<T> ofPrimitive(PrimitiveValueSource<T> source) {
    return resolve -> source.get();
  }
}
