package com.welneria.codeeditor.editor.actions;

import com.welneria.codeeditor.editor.EditorComponent;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;

/**
 * Undo manager of an editor: it keeps the editor's undo and redo actions up to date.
 */
public class EditorUndoManager extends UndoManager {
    private final EditorComponent editor;

    public EditorUndoManager(EditorComponent editor) {
        this.editor = editor;
    }

    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
        super.undoableEditHappened(e);
        editor.onEdit();
    }

    @Override
    public synchronized void undo() {
        super.undo();
        editor.updateUndoState();
    }

    @Override
    public synchronized void redo() {
        super.redo();
        editor.updateUndoState();
    }
}
