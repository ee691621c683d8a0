/*
 * Base for list edits that act on a stored array of positions. It adds the array to what
 * ListChange holds, and subclasses read it back through getIndices.
 */
package com.melmedor.undo.list;

import com.welneria.internal.gui.selector2.ElementSelector;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import javax.swing.JComponent;

public abstract class IndexSelectionChange<E> extends ListChange<E> {

    /**
     * Kept as passed in, with no copy or sorting. Subclasses that walk it forward or backward rely
     * on the caller's order.
     */
    private int[] indices;

    public IndexSelectionChange(final int[] indices,
            final ElementSelector<E> list,
            final ViewItemAction itemToActivate,
            final JComponent editor,
            final String presentationName,
            final UndoConfigHandler h) {

        super(list, itemToActivate, editor, presentationName, h);

        this.indices = indices;
    }

    protected int[] getIndices() {
        return indices;
    }
}
