package com.melmedor.undo;

/** Takes the value entered in a validated field, as passed to bind of an undoable text input. */
@FunctionalInterface
public interface ValueValidator<T> extends ValueTarget<T> {
}
