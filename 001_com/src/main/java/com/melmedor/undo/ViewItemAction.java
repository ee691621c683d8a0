/*
 * Defines the action an undo edit runs to bring its view item forward, with factories that wrap a
 * View2 into such an action, or into a provider that builds the action only when asked.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.view.View2;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ViewItemAction {

    @Nullable
    @Contract("!null,_ -> !null")
    static ViewItemAction forViewSelectorItem(final View2 item, final UndoConfigHandler h) {
        // A null item gives a null action rather than one that does nothing, so callers must check
        // the result before calling activate.
        return item == null ? null : () -> h.setActivator(item);
    }

    static ViewItemProvider providerForViewSelectorItem(final View2 item, final UndoConfigHandler h) {
        return () -> forViewSelectorItem(item, h);
    }

    /**
     * Gives a provider whose action has an empty body, for edits that have no view item to bring
     * forward.
     */
    static ViewItemProvider noop() {
        return () -> () -> {
        };
    }

    void activate();

    default void saveState() {
    }

    default void restoreState() {
    }

    default Object getEditedObject() {
        return null;
    }
}
