/*
 * Adapts the project's launcher settings to a Swing list model and carries out the list actions on
 * them. Every read goes straight to the live item list in the parent frame's project, so nothing
 * is cached between calls. Editing and creation share one lazily built wizard. An edit works on a
 * copy that replaces the stored item only when the wizard finishes with changes, and a new
 * configuration is appended under a unique name when the wizard is not exited. Uniqueness checks,
 * copy naming and the action description strings feed the inherited item-list machinery.
 */
package com.install4j.gui.concepts.launchers;

import com.melmedor.config.Project;
import com.install4j.config.ConfigItemList;
import com.install4j.config.ReportableConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.concepts.LaunchersStep;
import com.install4j.dialog.NameAndIdDialog;
import com.install4j.ui.list.ItemListModel;

import java.awt.Window;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LauncherListModel extends ItemListModel {

    /**
     * Created on first use by showWizard and reused afterwards; it stays null until then, which
     * resetWizard tolerates.
     */
    private LaunchersStep context;
    private LauncherWizard wizard;

    public LauncherListModel(LaunchersStep context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean isIdUnique(String id, Object bean) {
        for (LauncherConfig launcher : getLaunchers()) {
            // The identity comparison skips the configuration being checked, so a launcher that
            // keeps its own current id still counts as unique.
            if (launcher != bean && launcher.getId().equals(id)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isNameUnique(String name, Object bean) {
        for (LauncherConfig launcher : getLaunchers()) {
            // Uses the same identity exclusion as the id check; names are compared exactly,
            // including case and surrounding spaces.
            if (launcher != bean && launcher.getConfiguredName(false).equals(name)) {
                return false;
            }
        }
        return true;
    }

    public LauncherConfig getLauncherAt(int index) {
        return getLaunchers().get(index);
    }

    @Override
    public int getSize() {
        return getLaunchers().size();
    }

    private List<LauncherConfig> getLaunchers() {
        // Read anew on every call, so the model follows whichever project the frame holds at that
        // moment.
        return getParentFrame().getProject2().getLauncherSettings().getItems();
    }

    @Override
    protected boolean canDelete(int index) {
        // Removes the launcher at the index straight from the live list and always reports
        // success.
        getLaunchers().remove(index);
        return true;
    }

    @Override
    protected boolean canDuplicate(int index) {
        List<LauncherConfig> launchers = getLaunchers();
        LauncherConfig originalLaucher = launchers.get(index);
        // The duplicate is renamed through makeCopyName and appended at the end, so the copy lands
        // after the last launcher rather than next to its source.
        LauncherConfig newLauncher = originalLaucher.duplicate(true);
        newLauncher.setName(makeCopyName(originalLaucher.getConfiguredName(false)));
        launchers.add(newLauncher);
        return true;
    }

    @Override
    protected boolean showRenameDialog(int index) {
        LauncherConfig launcherConfig = getLaunchers().get(index);
        // Only a confirmed dialog marks the project modified; a cancel returns false and leaves
        // the modified flag as it was.
        if (NameAndIdDialog.show(getPanel().getFrame(), "Please enter a name for the launcher configuration:", launcherConfig, this, false, getParentFrame(), false)) {
            getParentFrame().setModified(true);
            return true;
        }
        return false;
    }

    protected LauncherConfig copyLauncher(LauncherConfig launcher) {
        return launcher.duplicate(true);
    }

    @Override
    protected String getItemName(int index) {
        return getLaunchers().get(index).getConfiguredName(false);
    }

    @Override
    protected boolean showEditDialog(int index) {
        LauncherConfig completeLauncher = getLaunchers().get(index);
        // The wizard works on a duplicate prepared for editing, so cancelling leaves the stored
        // configuration untouched.
        LauncherConfig mergeCandidate = completeLauncher.duplicate(false);
        mergeCandidate.prepareForEdit();
        showWizard(mergeCandidate);
        // The result is written back only if the wizard was not exited and something changed. The
        // item at the index is then replaced by whatever launcher the wizard holds, and listeners
        // are told that only that one row changed.
        if (!wizard.isExiting() && wizard.isDirty()) {
            getParentFrame().getProject2().getLauncherSettings().setItem(index, wizard.getLauncher());
            fireContentsChanged(this, index, index);
            return true;
        }
        return false;
    }

    @Override
    protected boolean isUndoEnabled() {
        // Runs the wizard on a fresh configuration for the current project. Unless the wizard was
        // exited, the name is made unique and the item is appended. The method returns false on
        // both paths.
        LauncherConfig launcherConfig = new LauncherConfig(context.getFrame().getProject2());
        showWizard(launcherConfig);
        if (!wizard.isExiting()) {
            launcherConfig.setName(makeUniqueName(launcherConfig.getConfiguredName(false)));
            appendItem(launcherConfig);
        }
        return false;
    }

    @Override
    protected ConfigItemList<LauncherConfig> getItemStore() {
        return getParentFrame().getProject2().getLauncherSettings();
    }

    @Override
    @NotNull
    protected String getAddDescription() {
        return "Added new launcher";
    }

    @Override
    @NotNull
    protected String getRemoveDescription() {
        return "Removed launcher";
    }

    @Override
    @NotNull
    protected String getDuplicateDescription() {
        return "Created copy of launcher";
    }

    @Override
    @NotNull
    protected String getMoveDescription() {
        return "Dragged launcher";
    }

    @Override
    @NotNull
    protected String getEditDescription() {
        return "Renamed launcher";
    }

    @Override
    @NotNull
    protected String toDisplayName(String name) {
        return "Edited launcher \"" + name + "\"";
    }

    private void showWizard(LauncherConfig launcher) {
        Project project = launcher.getSettings();
        if (wizard == null) {
            // The first wizard is built under a progress indicator; later calls only swap the
            // launcher in.
            wizard = (LauncherWizard) callWithProgress(() -> {
                LauncherWizard launcherWizard = new LauncherWizard(context.getFrame());
                resetWizard();
                launcherWizard.setLauncher(launcher);
                return launcherWizard;
            }, "Initializing launcher wizard ...");
        } else {
            wizard.setLauncher(launcher);
        }
        // Runs on both paths, after the launcher is set, and points the wizard at the launcher's
        // own settings project.
        wizard.setConfig(project);
        // Requires the panel's frame to be a Window, since it is cast.
        wizard.attachWindow((Window) getPanel().getFrame());
    }

    public void resetWizard() {
        if (wizard != null) {
            // Detaches the wizard from the last launcher by giving it a fresh project built from
            // the base template and dropping its launcher reference.
            wizard.setConfig(new Project(context.getFrame().getBaseConfig().getTemplate()));
            wizard.clearLauncher();
        }
    }

    @Override
    protected ReportableConfig cloneItem(ReportableConfig item) {
        return copyLauncher((LauncherConfig) item);
    }

    @Override
    public Object getElementAt(int index) {
        return getLauncherAt(index);
    }

}
