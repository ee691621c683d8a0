/*
 * Base for undoable edits on an ItemListPanel. It keeps the panel, the affected item and its
 * index, and hands the panel's list and a view action for the panel to UndoableComponentEdit.
 * Subclasses undo and redo through the panel's model using the stored index, so that index has to
 * still point at the same position when they run, which holds when edits are replayed in stack
 * order.
 */
package com.install4j.editor.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.install4j.ui.list.ItemListPanel;
import com.install4j.config.ReportableConfig;

public abstract class ListEdit<E extends ReportableConfig> extends UndoableComponentEdit {
    private ItemListPanel<E> editor;
    private E item;
    private int index;

    public ListEdit(ItemListPanel<E> editor, E item, int index, String displayName, UndoConfigHandler context) {
        this(editor, item, index, displayName, context, context.isModifiedSaved());
    }

    public ListEdit(ItemListPanel<E> editor, E item, int index, String displayName, UndoConfigHandler context, boolean modified) {
        super(displayName, ViewItemAction.forViewSelectorItem(editor, context), editor.getList(), context, modified);
        this.editor = editor;
        this.item = item;
        this.index = index;
    }

    protected ItemListPanel<E> getEditor() {
        return editor;
    }

    protected E getItem() {
        return item;
    }

    protected int getIndex() {
        return index;
    }

    protected void removeAtIndex() {
        getEditor().getModel().removeItemAt(getIndex());
    }
}
