package com.melmedor.undo;

/** A getter without resolve flag, as passed to bind of a check box. */
@FunctionalInterface
public interface BooleanAccessor<T> extends PrimitiveValueSource<T> {
}
