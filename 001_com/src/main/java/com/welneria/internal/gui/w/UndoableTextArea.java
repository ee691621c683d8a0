package com.welneria.internal.gui.w;

import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

/**
 * An extension of JTextArea with undo/redo support through an
 * {@link UndoController}. Additionally, this class provides
 * operations to begin and end compound edits which may be easily undone
 * as a single operation.
 *
 * @see #beginCompound()
 * @see #endCompound()
 * @see JTextArea
 */
public class UndoableTextArea extends JTextArea implements Undoable {
    private UndoController controller;

    /**
     * Uses the caller's manager, so the history limit is the caller's. The other constructors get
     * the 300-edit default.
     */
    public UndoableTextArea(UndoManager manager) {
        controller = new UndoController(this, manager);
    }
    public UndoableTextArea() {
        super();
        // The controller is created after the superclass has set any initial text, so that text is
        // not in the undo history.
        initUndo();
    }

    public UndoableTextArea(String text) {
        super(text);
        initUndo();
    }

    public UndoableTextArea(int rows, int columns) {
        super(rows, columns);
        initUndo();
    }

    public UndoableTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
        initUndo();
    }

    public UndoableTextArea(Document doc) {
        super(doc);
        initUndo();
    }

    public UndoableTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
        initUndo();
    }

    private void initUndo() {
        controller = new UndoController(this);
    }

    @Override
    public UndoController getUndoController() {
        return controller;
    }

    @Override
    public void setText(String t) {
        // The remove and insert edits of setText are recorded and then dropped by clearHistory, so
        // undo never goes back before the new text.
        super.setText(t);
        // the superclass constructors may call this before the controller exists
        if (controller != null) {
            controller.clearHistory();
        }
    }

    /**
     * Edits between beginCompound and endCompound undo as one step. endCompound needs a prior
     * beginCompound.
     */
    public void beginCompound() {
        controller.beginCompoundEdit();
    }

    public void endCompound() {
        controller.endCompoundEdit();
    }

    /**
     * Also treats the undo and redo keystrokes as processed while the
     * focus is in the text area itself.
     *
     * @param ks the KeyStroke
     * @param e The KeyEvent
     * @param condition indicates when the key binding is applicable
     * @param pressed indicates if the key is pressed
     * @return true if processed, false otherwise
     */
    @Override
    protected boolean processKeyBinding
    (KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // A true result consumes the event, so these keystrokes stop here instead of reaching
        // bindings of enclosing components.
        return super.processKeyBinding(ks, e, condition, pressed) ||
                (ks.equals(UndoAction.SHORTCUT) || ks.equals(RedoAction.SHORTCUT));
    }
}
