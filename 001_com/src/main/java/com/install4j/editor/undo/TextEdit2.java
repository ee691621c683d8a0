/*
 * Undoable name change of a list item, applied with setName and followed by fireContentsChanged
 * for that single row so the list updates. undoChange first saves the item's current name into
 * oldValue and then applies newValue. redoChange applies the saved oldValue, which is set only by
 * undoChange.
 */
package com.install4j.editor.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.install4j.ui.list.ItemListPanel;
import com.install4j.config.ReportableConfig;

public class TextEdit2<E extends ReportableConfig> extends ListEdit<E> {
    private String newValue;
    private String oldValue;

    public TextEdit2(ItemListPanel<E> editor, E item, String newValue, int index, String displayName, UndoConfigHandler context, boolean modified) {
        super(editor, item, index, displayName, context, modified);
        this.newValue = newValue;
    }

    @Override
    protected void undoChange() {
        oldValue = getItem().getName();
        setValue(newValue);
    }

    @Override
    protected void redoChange() {
        setValue(oldValue);
    }

    private void setValue(String value) {
        E item = getItem();
        item.setName(value);
        int index = getIndex();
        getEditor().getModel().fireContentsChanged(this, index, index);
    }
}
