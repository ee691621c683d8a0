package com.melmedor.undo;

/** Creates the action that shows the edited view again when an edit is undone or redone. */
@FunctionalInterface
public interface ActivatorProvider {
  ViewItemAction createViewActivator();
}
