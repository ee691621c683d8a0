/*
 * A text field whose undo history exists only when a subclass overrides isUndoEnabled to return
 * true. Otherwise the controller stays null. Each constructor calls initUndo after the superclass
 * constructor has finished.
 */
package com.welneria.internal.gui.w;

import com.welneria.internal.gui.text.EditorTextField;
import javax.swing.text.Document;

/**
 * A text field with optional undo/redo support
 */
public class UndoableTextField extends EditorTextField implements Undoable {
    private UndoController controller;

    public UndoableTextField() { initUndo(); }

    public UndoableTextField(String text) {
        super(text);
        initUndo();
    }

    public UndoableTextField(int columns) {
        super(columns);
        initUndo();
    }

    public UndoableTextField(String text, int columns) {
        super(text, columns);
        initUndo();
    }

    public UndoableTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        initUndo();
    }

    private void initUndo() {
        // This is called from the constructors, so an override runs before the subclass's own
        // fields are set and must not depend on them.
        if (isUndoEnabled()) {
            controller = new UndoController(this);
        }
    }

    /**
     * Return true to enable undo/redo support.
     *
     * @return true to enable undo/redo support; false to disable
     */
    protected boolean isUndoEnabled() { return false; }

    @Override
    public UndoController getUndoController() {
        // Returns null when undo is disabled, which the Undoable contract allows.
        return controller;
    }

    @Override
    public void setText(String t) {
        super.setText(t);
        // The controller is null when undo is disabled or before initUndo has run. Replacing the
        // text clears the history, so undo cannot bring back content from before setText.
        if (controller != null) {
            controller.clearHistory();
        }
    }
}
