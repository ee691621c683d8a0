package com.welneria.internal.gui.w;

/**
 * Implemented by components that may expose an UndoController for undo support.
 */
public interface Undoable {
    /**
     * Returns the undo support of this component.
     *
     * @return the undo controller, or null if the component has no undo support
     */
    UndoController getUndoController();
}
