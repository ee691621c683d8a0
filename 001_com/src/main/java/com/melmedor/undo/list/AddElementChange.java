/*
 * Records that one element was appended to an element selector list. Undo removes it from the
 * position it was given, and redo appends it again. Each step also moves the list selection so the
 * user sees the affected spot.
 */
package com.melmedor.undo.list;

import com.welneria.internal.gui.selector2.ElementSelector;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import javax.swing.JComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.jetbrains.annotations.NotNull;

public class AddElementChange<E> extends ListChange<E> {

    private final int index;
    private E element;

    public AddElementChange(@NotNull final E element,
            @NotNull final ElementSelector<E> list,
            @NotNull final ViewItemAction itemToActivate,
            @NotNull final JComponent editor,
            @NotNull final String presentationName,
            @NotNull final UndoConfigHandler h) {

        super(list, itemToActivate, editor, presentationName, h);

        this.element = element;
        // The change must be built after the element is appended: count minus one is then its
        // position. For example, a list that grew to 5 elements stores index 4.
        this.index = list.getElementCount() - 1;
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        ElementSelector<E> list = getList();
        list.removeIndex(index);
        // Selects the element that preceded the removed one. For index 4 this selects index 3.
        list.selectIndex(index - 1, true);
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        ElementSelector<E> list = getList();
        // Appending lands back on the stored index only if the list has returned to the length it
        // had after the undo.
        list.addElement(element);
        list.selectIndex(index, true);
    }
}
