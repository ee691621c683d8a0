package com.melmedor.undo;

/** Reads the value a component currently shows. */
@FunctionalInterface
public interface ValueSupplier<T> extends PrimitiveValueSource<T> {
}
