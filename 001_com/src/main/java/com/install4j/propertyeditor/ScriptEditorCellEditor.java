/*
 * Edits a script property in a ScriptPropertyDialog, opened from a read-only cell and kept one per
 * ElementEditorPanel in a static weak map. Every dialog fetch goes through getPreparedDialog,
 * which calls update on the cached dialog before showDialog configures and shows it. disposeAll
 * disposes each cached dialog's code editor but leaves the entries in the map.
 */
package com.install4j.propertyeditor;

import com.welneria.codeeditor.script.ScriptEditorDialog;
import com.welneria.internal.gui.BaseDialog2;
import com.install4j.beans.propertypanel.ElementEditorPanel;

import java.util.WeakHashMap;

public class ScriptEditorCellEditor extends AbstractDialogCellEditor {

    private static WeakHashMap<ElementEditorPanel, ScriptPropertyDialog> dialogCache = new WeakHashMap<>();

    public static void disposeAll() {
        for (ScriptEditorDialog dialog : dialogCache.values()) {
            // Null values are skipped, since the map can hold them.
            if (dialog != null) {
                dialog.getEditor().dispose();
            }
        }
    }

    public ScriptEditorCellEditor(ElementEditorPanel context) {
        super(context, false);
    }

    protected ScriptPropertyDialog getPreparedDialog() {
        // super.getDialog reaches the cache directly. Calling this.getDialog here would recurse,
        // because getDialog is overridden below to call this method.
        ScriptPropertyDialog scriptPropertyDialog = (ScriptPropertyDialog) super.getDialog();
        scriptPropertyDialog.update();
        return scriptPropertyDialog;
    }

    protected ScriptPropertyDialog newDialog() {
        return new ScriptPropertyDialog(getContext());
    }

    @Override
    protected WeakHashMap<ElementEditorPanel, ScriptPropertyDialog> getCache() {
        return dialogCache;
    }

    @Override
    protected BaseDialog2 getDialog() {
        return getPreparedDialog();
    }

    @Override
    protected BaseDialog2 createDialog() {
        return newDialog();
    }
}
