package com.melmedor.undo;

/** A getter with resolve flag, as passed to bind of an undoable component. */
@FunctionalInterface
public interface ParameterizedGetter<T> extends ValueSource<T> {
}
