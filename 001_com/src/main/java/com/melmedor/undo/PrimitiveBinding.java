package com.melmedor.undo;

/** A getter without resolve flag, wrapped by Binding.ofPrimitive. */
@FunctionalInterface
public interface PrimitiveBinding<T> extends PrimitiveValueSource<T> {
}
