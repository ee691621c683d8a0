package com.melmedor.undo;

/** A setter, as passed to bind of an undoable component. */
@FunctionalInterface
public interface Setter<T> extends ValueTarget<T> {
}
