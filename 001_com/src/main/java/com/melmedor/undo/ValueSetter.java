package com.melmedor.undo;

/** A setter, as passed to bind of an undoable component. */
@FunctionalInterface
public interface ValueSetter<T> extends ValueTarget<T> {
}
