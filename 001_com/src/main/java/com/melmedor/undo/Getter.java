package com.melmedor.undo;

/** A getter without resolve flag, as passed to bind of an undoable component. */
@FunctionalInterface
public interface Getter<T> extends PrimitiveValueSource<T> {
}
