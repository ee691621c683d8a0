/*
 * Records a switch of the enabled flag on a set of list positions. Redo applies the recorded flag
 * and undo applies its opposite, both through the list's changeEnabled.
 */
package com.melmedor.undo.list;

import com.welneria.internal.gui.selector2.ElementSelector;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import javax.swing.JComponent;

public class EnabledChange<E> extends IndexSelectionChange<E> {

    private boolean enabled;

    public EnabledChange(final int[] indexes,
            final boolean enabled,
            final ElementSelector<E> list,
            final ViewItemAction itemToActivate,
            final JComponent editor,
            final String presentationName,
            final UndoConfigHandler h) {

        super(indexes, list, itemToActivate, editor, presentationName, h);

        this.enabled = enabled;
    }

    @Override
    protected void undoChange() {
        // Undo writes the negated flag to every stored index. This restores the prior state only
        // when all of those entries held that opposite value before the edit.
        applyEnabled(!enabled);
    }

    @Override
    protected void redoChange() {
        applyEnabled(enabled);
    }

    private void applyEnabled(final boolean enabled) {
        getList().changeEnabled(getIndices(), enabled);
    }
}
