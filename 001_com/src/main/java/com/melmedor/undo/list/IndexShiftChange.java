/*
 * Base for list edits that move elements one slot at a time. Each stored index plus an offset is
 * removed and reinserted one slot up or down. Subclasses choose the direction and the offset to
 * match whether they are redoing or undoing.
 */
package com.melmedor.undo.list;

import com.welneria.internal.gui.selector2.ElementSelector;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import javax.swing.JComponent;

public abstract class IndexShiftChange<E> extends IndexSelectionChange<E> {

    public IndexShiftChange(
            final int[] indices,
            final ElementSelector<E> list,
            final ViewItemAction itemToActivate,
            final JComponent editor,
            final String presentationName,
            final UndoConfigHandler h) {

        super(indices, list, itemToActivate, editor, presentationName, h);
    }

    /**
     * Walks the indices in array order, so with ascending indices each move lands in a slot just
     * vacated by the element it displaced. For {2,3} at offset 0, the element at 2 goes to 1, then
     * the element at 3 goes to 2. Only the first move passes true to selectIndex.
     */
    protected void shiftIndicesUp(final int offset) {
        ElementSelector list = getList();
        int[] indices = getIndices();

        for (int i = 0; i < indices.length; i++) {
            int index = indices[i] + offset;
            Object element = list.removeIndex(index);
            int idxUp = index - 1;
            list.insertElementAt(element, idxUp);
            list.selectIndex(idxUp, i == 0);
        }
    }

    /**
     * Walks the indices from the end, the mirror of shiftIndicesUp. For {2,3} at offset 0, the
     * element at 3 goes to 4, then the one at 2 goes to 3. Only the first processed element, the
     * last in the array, passes true to selectIndex.
     */
    protected void shiftIndicesDown(final int offset) {
        ElementSelector list = getList();
        int[] indices = getIndices();

        for (int i = indices.length - 1; i >= 0; i--) {
            int index = indices[i] + offset;
            Object element = list.removeIndex(index);
            int idxDown = index + 1;
            list.insertElementAt(element, idxDown);
            list.selectIndex(idxDown, i == indices.length - 1);
        }
    }
}
