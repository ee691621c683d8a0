package com.melmedor.undo;

/** A getter with resolve flag, as passed to bind of a text field. */
@FunctionalInterface
public interface TextGetter<T> extends ValueSource<T> {
}
