/*
 * Undoable rename of a RootedConfig element shown in an element selector list. The name from
 * before the edit is stored when the change is built. The name current at undo time is captured so
 * that redo can put it back, and the list is repainted after each rename.
 */
package com.melmedor.undo.list;

import com.welneria.internal.gui.selector2.ElementSelector;
import com.melmedor.config.RootedConfig;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ViewItemAction;

import javax.swing.JComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.jetbrains.annotations.NotNull;

public class TextChange2<E extends RootedConfig> extends ListChange<E> {

    private E target;
    /**
     * The name the target had before the edit, set once in the constructor.
     */
    private String undoText;
    /**
     * Set only inside undoChange, so redo depends on an undo having run first.
     */
    private String redoText;

    public TextChange2(@NotNull final E target,
            @NotNull final String text,
            @NotNull final ElementSelector<E> list,
            @NotNull final ViewItemAction itemToActivate,
            @NotNull final JComponent editor,
            @NotNull final String presentationName,
            @NotNull final UndoConfigHandler h) {

        super(list, itemToActivate, editor, presentationName, h);

        this.target = target;
        // text is the name to go back to on undo, not the new name.
        this.undoText = text;
    }

    @Override
    protected void undoChange() throws CannotUndoException {
        // remember the current text so that redo can restore it
        redoText = target.getName();
        setText(undoText);
    }

    @Override
    protected void redoChange() throws CannotRedoException {
        setText(redoText);
    }

    private void setText(final String text) {
        target.setName(text);
        // Repaints the list after each rename, undo or redo.
        getList().repaint();
    }
}
