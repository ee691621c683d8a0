/*
 * Undoable combo box offering six overwrite modes in a fixed display order. It adds a typed
 * getter. getSelectedItem goes through that getter, which reads the superclass value, so the
 * override does not recurse.
 */
package com.install4j.designer.tree;

import com.welneria.internal.gui.view.View2;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComboBox;
import com.install4j.api.context.OverwriteMode;

public class OverwriteModeComboBox extends UndoableComboBox<OverwriteMode> {
    public OverwriteModeComboBox(View2 parentView, UndoConfigHandler undoHandler) {
        // The array order is the order shown in the list.
        super(new OverwriteMode[]{OverwriteMode.ALWAYS_ASK_EXCEPT_FOR_UPDATE, OverwriteMode.ALWAYS_ASK, OverwriteMode.IF_NEWER_OTHERWISE_ASK, OverwriteMode.IF_NEWER, OverwriteMode.ALWAYS, OverwriteMode.NEVER}, parentView, undoHandler);
    }

    public OverwriteMode getOverwriteMode() {
        return (OverwriteMode) super.getSelectedItem();
    }

    @Override
    public Object getSelectedItem() {
        return getOverwriteMode();
    }
}
