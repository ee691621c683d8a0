/*
 * Undoable record of removing an item from a list position. Undo puts the same item back at the
 * stored index, and redo removes whatever element sits at that index.
 */
package com.install4j.editor.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.install4j.ui.list.ItemListPanel;
import com.install4j.config.ReportableConfig;

public class RemoveItemEdit<E extends ReportableConfig> extends ListEdit<E> {
    public RemoveItemEdit(ItemListPanel<E> editor, E item, int index, String message, UndoConfigHandler context) {
        super(editor, item, index, message, context);
    }

    @Override
    protected void undoChange() {
        getEditor().getModel().insertItem(getItem(), getIndex());
    }

    @Override
    protected void redoChange() {
        removeAtIndex();
    }
}
