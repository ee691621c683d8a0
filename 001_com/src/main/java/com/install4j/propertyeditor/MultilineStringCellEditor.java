/*
 * Edits a string-array property in a MultilineStringEditor dialog, opened from a read-only cell
 * with Space or the popup button. All instances share one static weak map, so each
 * ElementEditorPanel gets a single editor.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.beans.propertypanel.ElementEditorPanel;

import java.util.WeakHashMap;

public class MultilineStringCellEditor extends AbstractDialogCellEditor {

    private static WeakHashMap<ElementEditorPanel, MultilineStringEditor> editorCache = new WeakHashMap<>();

    public MultilineStringCellEditor(ElementEditorPanel context) {
        super(context, false);
    }

    @Override
    protected WeakHashMap<ElementEditorPanel, MultilineStringEditor> getCache() {
        return editorCache;
    }

    protected MultilineStringEditor createEditor() {
        return new MultilineStringEditor(getContext());
    }

    @Override
    protected BaseDialog2 createDialog() {
        return createEditor();
    }
}
