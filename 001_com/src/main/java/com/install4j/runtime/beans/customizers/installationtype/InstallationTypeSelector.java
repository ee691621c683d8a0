/*
 * List editor for installation types with add, edit, remove and reorder, wired into the frame's
 * undo manager. Adds and edits open a shared InstallationTypeDialog on a config. Removals and
 * moves go to a ListChangeRecorder, while an in-place edit is recorded as an InstallationTypeEdit
 * holding copies of the config from before and after. Each change reaches the customizer through
 * modified.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.install4j.dialog.ShowIdsAwareBase;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.install4j.ui.MainFrame;
import com.install4j.undo.ConfigRegistryAdapter;
import com.melmedor.undo.ListChangeRecorder;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.util.ObjectCopier;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class InstallationTypeSelector extends ShowIdsAwareBase<InstallationTypeConfig> {
    private InstallationTypeCustomizer customizer;
    private InstallationTypeDialog dialog;
    private ListChangeRecorder<InstallationTypeConfig> listChangeRecorder;

    public InstallationTypeSelector(InstallationTypeCustomizer customizer) {
        super(customizer);
        this.customizer = customizer;
        // The adapter is passed as a supplier, so a new one is built from the view's model each
        // time the recorder asks for it rather than once here.
        listChangeRecorder = new ListChangeRecorder<InstallationTypeConfig>(this, customizer.getFrame(), () -> new ConfigRegistryAdapter(customizer.getView().getModel()));
    }

    @Override
    protected QuickSearchRenderer createCellRenderer() {
        // This selector itself is the ShowIdsOption the renderer asks whether to show IDs.
        return new InstallationTypeRenderer(this);
    }

    @Override
    public String getItemName(boolean singular) {
        return singular ? "installation type" : "installation types";
    }

    @Override
    public void modified() {
        customizer.modified();
    }

    @Override
    public void doAdd() {
        InstallationTypeConfig installationTypeConfig = new InstallationTypeConfig();
        // A cancelled dialog discards the new config; only a confirmed one gets an ID and is
        // added.
        if (editConfig(installationTypeConfig)) {
            // The ID is the project's next sequence value as a string; for example, a next
            // sequence of 7 gives the ID "7".
            installationTypeConfig.setId(String.valueOf(customizer.getFrame().getProject2().nextSequence()));
            addElement(installationTypeConfig);
        }
    }

    private boolean editConfig(InstallationTypeConfig installationTypeConfig) {
        // One dialog is created on first use and reused for every later add and edit.
        if (dialog == null) {
            dialog = new InstallationTypeDialog(customizer);
        }
        dialog.setConfig(installationTypeConfig);
        dialog.setVisible(true);
        return !dialog.isCanceled();
    }

    @Override
    protected void doEdit() {
        int[] selectedIndices = getSelectedIndices();
        // Editing runs only with exactly one selected row; zero or several selected rows do
        // nothing.
        if (selectedIndices.length == 1) {
            int index = selectedIndices[0];
            InstallationTypeConfig installationTypeConfig = getElementsInternal().get(index);
            InstallationTypeConfig before = new InstallationTypeConfig();
            // The dialog edits the live config in place, so a copy taken beforehand is the only
            // record of the old values for undo.
            ObjectCopier.copy(installationTypeConfig, before);
            if (editConfig(installationTypeConfig)) {
                InstallationTypeConfig after = new InstallationTypeConfig();
                ObjectCopier.copy(installationTypeConfig, after);

                MainFrame frame = customizer.getFrame();
                // The undo entry is registered only after a confirmed dialog; the edited object
                // stays the same instance in the list.
                frame.getUndoManager().addEdit(new InstallationTypeEdit(installationTypeConfig, before, after,
                        "Edited installation component",
                        new ConfigRegistryAdapter(customizer.getView().getModel()),
                        getDisplayComponent(), frame));

                getDisplayComponent().repaint();
            }
        }
    }

    @Override
    protected boolean isEditSupported() {
        return true;
    }

    @Override
    protected void elementAdded(InstallationTypeConfig element) {
        // Adds, removals and moves go to the list change recorder built with this frame and a
        // registry adapter.
        listChangeRecorder.recordAdd(element);
    }

    @Override
    protected void elementsRemoved(int[] indices, List<InstallationTypeConfig> removed) {
        listChangeRecorder.recordRemove(indices, removed);
    }

    @Override
    protected void elementsMovedUp(int[] indices, List<InstallationTypeConfig> list) {
        listChangeRecorder.recordMoveUp(indices, list);
    }

    @Override
    protected void elementsMovedDown(int[] indices, List<InstallationTypeConfig> list) {
        listChangeRecorder.recordMoveDown(indices, list);
    }

    @Override
    @Nls
    @NotNull
    public String getUndoAddedText(InstallationTypeConfig config) {
        return "Added installation type";
    }

    @Override
    @Nls
    @NotNull
    public String getUndoRemovedText(int removalCount, List<InstallationTypeConfig> removedElements) {
        // For example, removing 3 types gives "Removed 3 installation types", and removing 1 gives
        // "Removed installation type".
        return removalCount > 1 ? ("Removed " + removalCount + " installation types") : "Removed installation type";
    }

    @Override
    @Nls
    @NotNull
    public String getUndoMovedUpText(int movedUpCount, List<InstallationTypeConfig> movedUpElements) {
        return movedUpCount > 1 ? ("Moved up " + movedUpCount + " installation types") : "Moved up installation type";
    }

    @Override
    @Nls
    @NotNull
    public String getUndoMovedDownText(int movedDownCount, List<InstallationTypeConfig> movedDownElements) {
        return movedDownCount > 1 ? ("Moved down " + movedDownCount + " installation types") : "Moved down installation type";
    }

    /**
     * Undo and redo copy a snapshot into the same config object instead of swapping it, so the
     * list and anything holding that object see the restored values.
     */
    private class InstallationTypeEdit extends UndoableComponentEdit {
        private final InstallationTypeConfig config;
        private final InstallationTypeConfig before;
        private final InstallationTypeConfig after;

        public InstallationTypeEdit(InstallationTypeConfig config, InstallationTypeConfig before, InstallationTypeConfig after, String description, ViewItemAction viewItemAction, JComponent displayComponent, UndoConfigHandler undoHandler) {
            super(description, viewItemAction, displayComponent, undoHandler);
            this.config = config;
            this.before = before;
            this.after = after;
        }

        @Override
        protected void undoChange() {
            fillWithValues(before, config);
        }

        @Override
        protected void redoChange() {
            fillWithValues(after, config);
        }

        private void fillWithValues(InstallationTypeConfig source, InstallationTypeConfig destination) {
            ObjectCopier.copy(source, destination);
            // Repaint so the list shows the values just copied in.
            InstallationTypeSelector.this.getDisplayComponent().repaint();
        }

    }
}
