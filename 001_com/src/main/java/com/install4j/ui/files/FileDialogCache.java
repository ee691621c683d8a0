/*
 * Cell editor that opens a MultipleFilesEditDialog. It hands the superclass a static WeakHashMap
 * keyed by editor panel, whose entries can be dropped once a panel is no longer strongly
 * reachable.
 */
package com.install4j.ui.files;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.propertyeditor.AbstractDialogCellEditor;

import java.util.WeakHashMap;

public class FileDialogCache extends AbstractDialogCellEditor {

    /**
     * Shared by every instance of this editor, because the field is static.
     */
    private static WeakHashMap<ElementEditorPanel, MultipleFilesEditDialog> cache = new WeakHashMap<>();

    public FileDialogCache(ElementEditorPanel context) {
        super(context, false);
    }

    @Override
    protected WeakHashMap<ElementEditorPanel, MultipleFilesEditDialog> getCache() {
        return cache;
    }

    /**
     * createDialog delegates here, so a subclass can override this method to supply a different
     * dialog.
     */
    protected MultipleFilesEditDialog createFilesEditDialog() {return new MultipleFilesEditDialog(getContext());}
    @Override
    protected BaseDialog2 createDialog() {return createFilesEditDialog();}
}
