package com.welneria.internal.gui.undo;

/**
 * A history that can step back and forward.
 */
public interface UndoRedoActions {
    void undo();

    void redo();
}
