/*
 * Table cell editor that edits LocalizedExternalFile values in a LocalizedExternalFileDialog. The
 * dialog fixes its path editor from the content type when it builds its controls. For that reason
 * dialogs are cached per content type, each type in its own weak-keyed map, so a dialog built for
 * one type is never reused for another.
 */
package com.install4j.ui.localized;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.api.beaninfo.FileContentType;
import com.install4j.propertyeditor.AbstractDialogCellEditor;
import com.install4j.propertyeditor.ContentTypeOption;
import com.install4j.beans.propertypanel.ElementEditorPanel;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class LocalizedFileCellEditor extends AbstractDialogCellEditor {
    private static Map<FileContentType, WeakHashMap<ElementEditorPanel, LocalizedExternalFileDialog>> cacheByType = new HashMap<>();

    public LocalizedFileCellEditor(ElementEditorPanel context) {
        super(context, false);
    }

    @Override
    protected WeakHashMap<ElementEditorPanel, LocalizedExternalFileDialog> getCache() {
        FileContentType contentType = getContentType();
        // The map for a content type is created on first request and then kept in the static map
        // for later editors.
        return cacheByType.computeIfAbsent(contentType, k->new WeakHashMap<>());
    }

    protected LocalizedExternalFileDialog createEditor() {
        ElementEditorPanel context = getContext();
        // The panel is passed as frame provider, variable factory and modification listener; the
        // null handler makes the dialog create its own FileChooserHandler.
        return new LocalizedExternalFileDialog(context, context, context, getContentType(), null);
    }

    private FileContentType getContentType() {
        return ((ContentTypeOption) getProperty().getEditorContext()).getContentType();
    }

    @Override
    protected BaseDialog2 createDialog() {
        return createEditor();
    }
}
