/*
 * Dialog-based cell editor for action lists. One dialog per editor panel is shared through a
 * static, weak-keyed cache, and editing can start with a preset list of items that is handed to
 * the dialog once, when it is configured.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.actionlist.ui.ActionListDialog;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.gui.configtree.TreeItem;

import java.util.List;
import java.util.WeakHashMap;

public class ListValueEditor extends AbstractDialogCellEditor {
    /**
     * Static, so it is shared by every instance; weak keys let an entry go once its panel is no
     * longer referenced elsewhere.
     */
    private static WeakHashMap<ElementEditorPanel, ActionListDialog> colorCache = new WeakHashMap<ElementEditorPanel, ActionListDialog>();

    /**
     * Set by setPendingItems and consumed by the next configureDialog; null leaves the dialog's
     * actions as they are.
     */
    private List<TreeItem> pendingItems;

    public ListValueEditor(ElementEditorPanel target, BeanPanel parent) {
        super(target, false);
        setConverter(new ActionListConverter(parent));
    }

    protected ActionListDialog createEditor() {
        return new ActionListDialog(getContext());
    }

    @Override
    protected WeakHashMap<ElementEditorPanel, ActionListDialog> getCache() {
        return colorCache;
    }

    public void setPendingItems(List<TreeItem> items) {
        pendingItems = items;
        // The items are stored before editing starts so that configureDialog can find them.
        startEditing();
    }

    protected void configureDialog(ActionListDialog dialog) {
        super.configureDialog(dialog);
        if (pendingItems != null) {
            dialog.setActions(pendingItems);
            // Cleared so that a later edit does not apply the same items again.
            pendingItems = null;
        }
    }

    @Override
    protected void configureDialog(BaseDialog2 dialog) {
        // The cast relies on the dialog being an ActionListDialog, which is what createDialog
        // returns here.
        configureDialog((ActionListDialog)dialog);
    }

    @Override
    protected BaseDialog2 createDialog() {
        return createEditor();
    }
}
