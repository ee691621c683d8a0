package com.melmedor.undo;

/** An ActivatorProvider for one item of a view selector. */
@FunctionalInterface
public interface ViewItemProvider extends ActivatorProvider {
}
