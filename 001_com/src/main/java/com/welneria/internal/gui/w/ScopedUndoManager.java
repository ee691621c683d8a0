package com.welneria.internal.gui.w;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.jetbrains.annotations.NotNull;

/**
 * UndoManager for edits of one class that can list its undoable and redoable
 * edits and notify each edit of its scope.
 */
public abstract class ScopedUndoManager<E extends AbstractUndoableEdit> extends UndoManager implements UndoRedoable {
    /**
     * Set while {@link #undoToEdit(AbstractUndoableEdit)} or
     * {@link #redoToEdit(AbstractUndoableEdit)} is executing.
     */
    private boolean inUndoOperation = false;

    /**
     * Constructs a {@code ScopedUndoManager} with the specified limit.
     *
     * @param limit Undo and redo edits that will be discarded once this value is exceeded
     */
    public ScopedUndoManager(int limit) {
        setLimit(limit);
    }

    /**
     * The listing methods return only edits of this class. notifyAllEdits casts every edit to it,
     * so an edit of another class makes the cast throw.
     */
    protected abstract Class<E> getEditClass();

    /**
     * Re-declared to make the protected UndoManager method public.
     */
    @Override
    public UndoableEdit editToBeUndone() {
        return super.editToBeUndone();
    }

    /**
     * Re-declared to make the protected UndoManager method public.
     */
    @Override
    public UndoableEdit editToBeRedone() {
        return super.editToBeRedone();
    }

    /**
     * Covers the first edit up to and including the next edit to be undone. With nothing to undo,
     * indexOf gives -1 and the list is empty.
     */
    public List<E> getUndoneEdits() {
        return getEditsInRange(0, edits.indexOf(editToBeUndone()));
    }

    /**
     * Covers the next edit to be redone through the last edit. With nothing to redo, the list is
     * empty.
     */
    public List<E> getRedoableEdits() {
        return getEditsInRange(edits.indexOf(editToBeRedone()), edits.size() - 1);
    }

    /**
     * Returns the list of edits of the matching class in the specified range
     *
     * @param fromIx the lowest index (inclusive) in the range, or -1 if no edits
     * @param toIx the highest index (inclusive) in the range, or -1 if no edits
     * @return the list of edits in the range matching the editClass
     */
    public List<E> getEditsInRange(int fromIx, int toIx) {
        List<E> inRange = new ArrayList<>();
        // A -1 at either end yields an empty list. Example: four edits with the next undo at index
        // 1 gives indices 0 and 1.
        if (fromIx >= 0 && toIx >= 0) {
            for (int ix = fromIx; ix <= toIx; ix++) {
                UndoableEdit edit = edits.get(ix);
                if (getEditClass().isAssignableFrom(edit.getClass())) {
                    inRange.add(getEditClass().cast(edit));
                }
            }
        }

        return inRange;
    }

    /**
     * The flag lets callers tell undo-driven changes from new ones through isPerforming. finally
     * resets it even if undoTo throws.
     */
    public void undoToEdit(E edit) {
        inUndoOperation = true;
        try {
            super.undoTo(edit);
        } finally {
            inUndoOperation = false;
        }
    }

    public void redoToEdit(E edit) {
        inUndoOperation = true;
        try {
            super.redoTo(edit);
        } finally {
            inUndoOperation = false;
        }
    }

    /**
     * Indicates if this UndoManager is perform operations due to undo/redo
     *
     * @return true if {@link #undoToEdit(AbstractUndoableEdit)} or
     * {@link #redoToEdit(AbstractUndoableEdit)} is executing
     */
    public boolean isPerforming() {
        return inUndoOperation;
    }

    /**
     * Notifies every edit with {@link EditScope#ANY}, then the next edit to be redone
     * and the next edit to be undone with their own scopes.
     */
    public void notifyAllEdits() {
        for (UndoableEdit uEdit : edits) {
            notifyEdit(getEditClass().cast(uEdit), EditScope.ANY);
        }

        E edit;
        // Casting null gives null, so a missing edit is simply not notified. The redo edit is
        // notified before the undo edit.
        if ((edit = getEditClass().cast(editToBeRedone())) != null) {
            notifyEdit(edit, EditScope.FIRST_REDO);
        }
        if ((edit = getEditClass().cast(editToBeUndone())) != null) {
            notifyEdit(edit, EditScope.FIRST_UNDO);
        }
    }

    /**
     * Called by {@link #notifyAllEdits()} for each notified edit. Does nothing by default.
     *
     * @param edit the edit that is being notified
     * @param editScope the scope of the edit in the current undo state
     */
    protected void notifyEdit(@NotNull E edit, EditScope editScope) {
    }

    /**
     * Removes the most recent edit, if any.
     */
    public void discardLastEdit() {
        if (!edits.isEmpty()) {
            // Removes only the edit at the last index; UndoManager's trimEdits also adjusts its
            // own position in the history.
            trimEdits(edits.size() - 1, edits.size() - 1);
        }
    }
}
