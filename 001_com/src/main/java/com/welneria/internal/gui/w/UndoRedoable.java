package com.welneria.internal.gui.w;

/**
 * Something whose edits can be undone and redone
 */
public interface UndoRedoable {
    /**
     * Called by UndoAction and RedoAction when they are triggered.
     */
    void undo();
    void redo();
}
