/*
 * Edits a value in a PropertyTextEditor dialog, opened from a read-only cell. All instances share
 * one static weak map, so each ElementEditorPanel reuses a single editor.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.beans.propertypanel.ElementEditorPanel;

import java.util.WeakHashMap;

public class ObjectEditorCellEditor extends AbstractDialogCellEditor {
    private static WeakHashMap<ElementEditorPanel, PropertyTextEditor> editorCache = new WeakHashMap<>();

    public ObjectEditorCellEditor(ElementEditorPanel context) {
        super(context, false);
    }

    protected PropertyTextEditor createEditor() {
        return new PropertyTextEditor(getContext());
    }

    @Override
    protected WeakHashMap<ElementEditorPanel, PropertyTextEditor> getCache() {
        return editorCache;
    }

    @Override
    protected BaseDialog2 createDialog() {
        return createEditor();
    }
}
