/*
 * Undoable combo box offering five uninstall modes in the order given. getSelectedItem delegates
 * to the typed getter, which reads the superclass selection directly, so the two methods do not
 * call each other in a loop.
 */
package com.install4j.designer.tree;

import com.welneria.internal.gui.view.View2;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComboBox;
import com.install4j.api.context.UninstallMode;

public class UninstallModeComboBox extends UndoableComboBox<UninstallMode> {
    public UninstallModeComboBox(View2 parentView, UndoConfigHandler undoHandler) {
        // The array order is the order shown in the list.
        super(new UninstallMode[]{UninstallMode.IF_CREATED, UninstallMode.ALWAYS, UninstallMode.NEVER, UninstallMode.IF_CREATED_BUT_NOT_FOR_UPDATE, UninstallMode.ALWAYS_BUT_NOT_FOR_UPDATE}, parentView, undoHandler);
    }

    public UninstallMode getUninstallMode() {
        return (UninstallMode) super.getSelectedItem();
    }

    @Override
    public Object getSelectedItem() {
        return getUninstallMode();
    }


}
