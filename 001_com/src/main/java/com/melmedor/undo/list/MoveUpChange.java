/*
 * Undoable move of the selected list positions one slot up. The stored indices are the positions
 * before the move. Redo shifts them up as they stand, and undo shifts back down from where they
 * ended.
 */
package com.melmedor.undo.list;

import com.welneria.internal.gui.selector2.ElementSelector;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import javax.swing.JComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class MoveUpChange<E> extends IndexShiftChange<E> {

    public MoveUpChange(
            final int[] indices,
            final ElementSelector<E> list,
            final ViewItemAction itemToActivate,
            final JComponent editor,
            final String presentationName,
            final UndoConfigHandler h) {

        super(indices, list, itemToActivate, editor, presentationName, h);
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        // After redo each element sits one before its stored index, so undo starts from index
        // minus one. For {4}, redo moves 4 to 3, and undo removes 3 and inserts at 4.
        shiftIndicesDown(-1);
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        // An offset of zero means the stored indices are used as they are.
        shiftIndicesUp(0);
    }
}
