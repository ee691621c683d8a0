/*
 * Provides an undoable rename in a BeanListPanel. Undo applies the old name and redo applies the
 * new one, both through renameBean. The blend flag goes to the base edit unchanged.
 */
package com.install4j.ui.config.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.install4j.gui.beantree.BeanListPanel;

public class RenameUndoEdit extends UndoableComponentEdit {
    private final String oldName;
    private final String newName;
    private final BeanListPanel owner;

    public RenameUndoEdit(String undoPresentationName, String oldName, String newName, ViewItemAction viewItem, BeanListPanel owner, UndoConfigHandler undoConfigHandler, boolean blend) {
        // The blend flag goes unchanged to UndoableComponentEdit.
        super(undoPresentationName, viewItem, owner, undoConfigHandler, blend);
        this.oldName = oldName;
        this.newName = newName;
        this.owner = owner;
    }

    @Override
    protected void undoChange() {
        applyName(oldName);
    }

    @Override
    protected void redoChange() {
        applyName(newName);
    }

    private void applyName(String name) {
        // No bean is passed, so renameBean acts on whichever bean the panel currently targets.
        owner.renameBean(name);
    }
}
