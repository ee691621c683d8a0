/*
 * Undoable record of inserting an item into an ItemListPanel model at a fixed index. Undo removes
 * the element at that index, and redo inserts the same item there again. The shorter constructor
 * takes the modified flag from the handler's isModifiedSaved.
 */
package com.install4j.editor.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.install4j.ui.list.ItemListPanel;
import com.install4j.config.ReportableConfig;

public class InsertItemEdit<E extends ReportableConfig> extends ListEdit<E> {
    public InsertItemEdit(ItemListPanel<E> editor, E item, int index, String message, UndoConfigHandler context) {
        this(editor, item, index, message, context, context.isModifiedSaved());
    }

    public InsertItemEdit(ItemListPanel<E> editor, E item, int index, String message, UndoConfigHandler context, boolean modified) {
        super(editor, item, index, message, context, modified);
    }

    @Override
    protected void undoChange() {
        removeAtIndex();
    }

    @Override
    protected void redoChange() {
        getEditor().getModel().insertItem(getItem(), getIndex());
    }
}
