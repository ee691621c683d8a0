package com.install4j.propertyeditor;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.beans.propertypanel.ElementEditorPanel;

import java.util.WeakHashMap;

/**
 * Cell editor for HTML text: the value is edited as text in an HTML editor window.
 */
public class ConverterlessPropertyEditor extends AbstractDialogCellEditor {

    /**
     * Shared by all instances: one editor window per bean editor.
     */
    private static WeakHashMap<ElementEditorPanel, ScriptPreviewEditor> editorCache = new WeakHashMap<>();

    public ConverterlessPropertyEditor(ElementEditorPanel context) {
        super(context, false);
    }

    @Override
    protected WeakHashMap<ElementEditorPanel, ScriptPreviewEditor> getCache() {
        return editorCache;
    }

    @Override
    protected BaseDialog2 createDialog() {
        return new ScriptPreviewEditor(getContext());
    }
}
