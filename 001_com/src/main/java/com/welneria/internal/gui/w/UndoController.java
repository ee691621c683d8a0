package com.welneria.internal.gui.w;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.jetbrains.annotations.NotNull;

/**
 * Records the edits of a JTextComponent's {@code Document} in an undo manager and
 * provides undo and redo actions, which are also registered with their keystrokes
 * in the component's input and action maps.
 * <dl>
 *      <dt>{@link #undo()}</dt><dd>Rolls back the last undoable item from the document</dd>
 *      <dt>{@link #redo()}</dt><dd>Restores the last rolled back item to the document</dd>
 *      <dt>{@link #getUndoAction()}</dt><dd>Returns an action to undo the last document edit</dd>
 *      <dt>{@link #getRedoAction()}</dt><dd>Returns an action to redo the most recently undone edit</dd>
 * </dl>
 */
public class UndoController implements UndoRedoable, UndoableEditListener {
    public static final String UNDO_KEY = "undo";
    public static final String REDO_KEY = "redo";

    private UndoManager manager;
    private UndoAction undoAction;
    private RedoAction redoAction;

    @NotNull
    private static UndoManager createUndoManager() {
        UndoManager manager = new UndoManager();
        // The history keeps at most 300 edits. UndoManager drops the oldest ones beyond that.
        manager.setLimit(300);
        return manager;
    }

    public UndoController(JTextComponent c) {
        this(c, createUndoManager());
    }

    /**
     * @param c the text component whose document edits are recorded
     * @param umgr UndoManager of undone/redone edits
     */
    public UndoController(JTextComponent c, UndoManager umgr) {
        this.manager = umgr;

        Document doc = c.getDocument();
        doc.addUndoableEditListener(this);

        InputMap inputMap = c.getInputMap();
        // The input map turns the keystrokes into these keys, and the action map below binds the
        // keys to the actions. Both are needed for the shortcuts to work.
        inputMap.put(UndoAction.SHORTCUT, UNDO_KEY);
        inputMap.put(RedoAction.SHORTCUT, REDO_KEY);

        undoAction = new UndoAction(this);
        redoAction = new RedoAction(this);

        ActionMap actionMap = c.getActionMap();
        actionMap.put(UNDO_KEY, undoAction);
        actionMap.put(REDO_KEY, redoAction);

        // A manager passed in may already hold edits, so the enabled states are synced from it.
        updateActionStates();
    }

    public UndoAction getUndoAction() {
        return undoAction;
    }

    public RedoAction getRedoAction() {
        return redoAction;
    }

    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
        UndoableEdit edit = e.getEdit();
        // While a compound edit is open, edits collect in it and reach the manager only when it
        // ends, so they undo as one step.
        if (compoundEdit != null) {
            compoundEdit.addEdit(edit);
        }
        else {
            manager.undoableEditHappened(e);
        }
        updateActionStates();
    }

    @Override
    public void undo() {
        // A failed undo is printed and ignored. The action states are refreshed either way.
        try {
            manager.undo();
        } catch (CannotUndoException ex) {
            ex.printStackTrace();
        }
        updateActionStates();
    }

    @Override
    public void redo() {
        try {
            manager.redo();
        } catch (CannotRedoException ex) {
            ex.printStackTrace();
        }
        updateActionStates();
    }

    private void updateActionStates() {
        undoAction.setEnabled(manager.canUndo());
        redoAction.setEnabled(manager.canRedo());
    }

    public void clearHistory() {
        manager.discardAllEdits();
        updateActionStates();
    }

    /**
     * Non-null only between beginCompoundEdit and endCompoundEdit.
     */
    private CompoundEdit compoundEdit;

    public void beginCompoundEdit() {
        compoundEdit = new CompoundEdit();
    }

    /**
     * Requires a prior beginCompoundEdit, since compoundEdit is null otherwise.
     */
    public void endCompoundEdit() {
        compoundEdit.end();
        manager.addEdit(compoundEdit);
        compoundEdit = null;
    }

    public boolean canUndo() {
        return manager.canUndo();
    }

    public boolean canRedo() {
        return manager.canRedo();
    }
}
