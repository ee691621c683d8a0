package com.melmedor.undo;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the action that shows the edited item again when an edit is undone or redone. A null
 * action means the change is not recorded.
 */
@FunctionalInterface
public interface ActivatorProvider {
  @Nullable
  ViewItemAction createViewActivator();
}
