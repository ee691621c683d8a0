/*
 * Cell editor that opens an IconEditDialog for a step's icon and returns the settings read from
 * that dialog's editor as the cell value. Dialogs sit in a static weak-keyed map that all
 * instances share, so an entry can vanish once its ElementEditorPanel key is no longer strongly
 * referenced.
 */
package com.install4j.ui.icon;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.propertyeditor.AbstractDialogCellEditor;
import com.install4j.beans.propertypanel.ElementEditorPanel;

import java.util.WeakHashMap;

public class IconEditorCellEditor extends AbstractDialogCellEditor {
    private static WeakHashMap<ElementEditorPanel, IconEditDialog> editorCache = new WeakHashMap<>();

    public IconEditorCellEditor(ScreensAndActionsStep step) {
        super(step, false);
    }

    @Override
    public Object getCellEditorValue() {
        // The cast relies on createDialog returning the dialog from createIconEditDialog.
        IconEditDialog dialog = (IconEditDialog) getDialog();
        return dialog.getIconEditor().readSettings();
    }

    protected IconEditDialog createIconEditDialog() {
        return new IconEditDialog((ScreensAndActionsStep)getContext());
    }

    @Override
    protected WeakHashMap<ElementEditorPanel, IconEditDialog> getCache() {
        return editorCache;
    }

    @Override
    protected BaseDialog2 createDialog() {
        return createIconEditDialog();
    }


}
