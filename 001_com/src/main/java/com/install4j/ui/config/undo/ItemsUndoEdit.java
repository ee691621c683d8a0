/*
 * Provides an undoable edit for a list change in a BeanListPanel. Undo applies the stored beans to
 * the panel under the stored label and refreshes its icon size menu. Redo removes the panel's
 * current selection.
 */
package com.install4j.ui.config.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.install4j.config.beans.BeanConfig;
import com.install4j.gui.beantree.BeanListPanel;

import java.util.List;

public class ItemsUndoEdit extends UndoableComponentEdit {
    /**
     * Stored as given, so changes made later to the caller's list show up on undo.
     */
    private List<BeanConfig> items;
    private String label;
    private BeanListPanel<?> owner;

    public ItemsUndoEdit(List<BeanConfig> items, String label, ViewItemAction viewItem, BeanListPanel<?> owner, UndoConfigHandler undoConfigHandler, String undoPresentationName) {
        super(undoPresentationName, viewItem, owner, undoConfigHandler);
        this.items = items;
        this.label = label;
        this.owner = owner;
    }

    @Override
    protected void undoChange() {
        owner.applyBeans(items, label);
        // Refreshes the icon size menu after the beans are applied again.
        owner.createIconSizeMenu().refresh();
    }

    @Override
    protected void redoChange() {
        // Removes whatever is selected at redo time, so redo depends on the panel's selection
        // state.
        owner.removeSelected();
    }
}
