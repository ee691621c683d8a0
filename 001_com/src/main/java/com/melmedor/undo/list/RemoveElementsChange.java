/*
 * Undoable removal of several list elements. It keeps their positions and, in a parallel list, the
 * removed elements themselves. Undo puts each element back at its position, and redo removes them
 * again. Both update the selection as they go.
 */
package com.melmedor.undo.list;

import com.welneria.internal.gui.selector2.ElementSelector;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RemoveElementsChange<E> extends IndexSelectionChange<E> {

    /**
     * elements.get(i) must be the element that was at indices[i], since undo pairs them by
     * position.
     */
    private List<E> elements;

    public RemoveElementsChange(
            final int[] indexes,
            final List<E> elements,
            final ElementSelector<E> list,
            final ViewItemAction itemToActivate,
            final JComponent editor,
            final String presentationName,
            final UndoConfigHandler h) {

        super(indexes, list, itemToActivate, editor, presentationName, h);

        this.elements = elements;
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        ElementSelector<E> list = getList();
        int[] indices = getIndices();

        // Inserts in array order, so with ascending indices each position refers to the final
        // list. For {1,3} holding A and B, A goes in at 1 first, then B at 3. Only the first
        // insertion passes true to selectIndex.
        for (int i = 0; i < indices.length; i++) {
            int idx = indices[i];
            list.insertElementAt(elements.get(i), idx);
            list.selectIndex(idx, i == 0);
        }
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        ElementSelector<E> list = getList();
        int[] indices = getIndices();

        // Removes from the last index backward so that earlier positions are not shifted by later
        // removals. For {1,3}, index 3 goes first, then index 1.
        for (int i = indices.length - 1; i >= 0; i--) {
            int idx = indices[i];
            list.removeIndex(idx);
            // The min keeps the selection inside the list after a removal at the end: removing
            // index 3 from four elements selects 2. Once the list is empty, the value passed is
            // -1.
            list.selectIndex(Math.min(idx, list.getElementCount() - 1), true);
        }
    }
}
