/*
 * Base for undoable edits on an element selector list. It keeps the list that subclasses change in
 * undoChange and redoChange, and it adds a modified call on the list to the view sync done by
 * UndoableComponentEdit.
 */
package com.melmedor.undo.list;

import com.welneria.internal.gui.selector2.ElementSelector;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;

import javax.swing.JComponent;

public abstract class ListChange<E> extends UndoableComponentEdit {

    private ElementSelector<E> list;

    public ListChange(final ElementSelector<E> list,
            final ViewItemAction itemToActivate,
            final JComponent editor,
            final String presentationName,
            final UndoConfigHandler h) {

        super(presentationName, itemToActivate, editor, h);
        this.list = list;
    }

    protected ElementSelector<E> getList() {
        return list;
    }

    @Override
    protected void syncView() {
        super.syncView();

        // Runs after the parent's sync, so the list is told it changed once the base class has
        // synced the view.
        list.modified();
    }
}
