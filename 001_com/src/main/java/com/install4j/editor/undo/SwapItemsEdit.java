/*
 * Undoable record of moving a list item with the model's moveItem. Redo moves from oldIndex to
 * newIndex, and undo moves it back from newIndex to oldIndex. The index passed to the base class
 * is not used by either direction.
 */
package com.install4j.editor.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.install4j.ui.list.ItemListPanel;
import com.install4j.config.ReportableConfig;

public class SwapItemsEdit<E extends ReportableConfig> extends ListEdit<E> {
    private final int oldIndex;
    private final int newIndex;

    public SwapItemsEdit(int oldIndex, int newIndex, ItemListPanel<E> editor, E item, int index, String message, UndoConfigHandler context) {
        super(editor, item, index, message, context);
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    @Override
    protected void undoChange() {
        moveItem(newIndex, oldIndex);
    }

    @Override
    protected void redoChange() {
        moveItem(oldIndex, newIndex);
    }

    private void moveItem(int oldIndex, int newIndex) {
        // The same false flag is passed to moveItem in both directions.
        getEditor().getModel().moveItem(oldIndex, newIndex, false);
    }
}
