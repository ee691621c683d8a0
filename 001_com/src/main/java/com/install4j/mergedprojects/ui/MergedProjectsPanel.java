/*
 * Lists the merged projects of the current project and lets the user add, edit, remove, reorder
 * and enable or disable them. Adding and editing go through one lazily created
 * MergedProjectDialog. List changes are recorded in an ElementChangeRecorder, and the getUndo*Text
 * methods supply the undo labels. Every modification is forwarded to the owning step editor. The
 * panel also compares the file sets of merged projects with those of the main project, offers to
 * create missing ones by name, and passes the resolved files of selected projects to openPending.
 */
package com.install4j.mergedprojects.ui;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.ProgressUtils;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.gui.selector2.ListSelector;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.melmedor.undo.ElementChangeRecorder;
import com.melmedor.undo.ViewItemAction;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.FileSettings;
import com.install4j.config.ProjectConfig;
import com.install4j.config.files.FileSet;
import com.install4j.config.advanced.MergedProject;
import com.install4j.ui.MainFrame;
import com.install4j.wizard.concepts.DistributionTreeStep;
import com.install4j.searchsequence.MergedProjectsStep;
import com.install4j.ui.actions.project.OpenInNewWindowAction;
import com.install4j.ui.actions.project.SyncFileSetsAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class MergedProjectsPanel extends ListSelector {
    /**
     * Supplies the frame and the main project, and receives modified() notifications.
     */
    private MergedProjectsStep editor;

    private SyncFileSetsAction checkAction;
    private OpenInNewWindowAction syncAction;
    private MergedProjectDialog dialog;

    /**
     * Records adds, removals, moves, enable changes and edits so they can be undone.
     */
    private ElementChangeRecorder<MergedProject> elementHelper;

    public MergedProjectsPanel(MergedProjectsStep editor) {
        super(editor);
        this.editor = editor;
        elementHelper = new ElementChangeRecorder<MergedProject>(this, editor.getFrame(), ViewItemAction.providerForViewSelectorItem(editor, editor.getFrame()));
    }

    /**
     * Reached through elementAdded whenever an element is added to the list.
     */
    protected void addProject(MergedProject mergedProjectStep) {
        elementHelper.recordAdd(mergedProjectStep);
    }

    @Override
    protected void elementsRemoved(int[] indizes, List elements) {
        elementHelper.recordRemove(indizes, elements);
    }

    @Override
    protected void elementsMovedUp(int[] indizes, List elements) {
        elementHelper.recordMoveUp(indizes, elements);
    }

    @Override
    protected void elementsMovedDown(int[] indizes, List elements) {
        elementHelper.recordMoveDown(indizes, elements);
    }
    @Override
    protected void elementsEnabledChanged( int[] indizes, List elements, boolean enabled )
    {
        elementHelper.recordEnabledChange(indizes, elements, enabled);
    }

    public MergedProjectsStep getEditor() {
        return editor;
    }

    @Override
    protected void checkEnabledStatus() {
        // Beyond the base checks, these actions need at least one selected row. Enable is offered
        // when any selected project is disabled, and Disable when any selected project is enabled.
        // For example, a selection holding one enabled and one disabled project turns on both.
        // With no selection the loop does not run and both stay off.
        super.checkEnabledStatus();
        List<MergedProject> elements = getElementsInternal();
        int[] selectedRows = getSelectedIndices();
        boolean anySelected = selectedRows.length > 0;
        syncAction.setEnabled(anySelected);
        getEnableActionsButton().setEnabled(anySelected);
        checkAction.setEnabled(anySelected);
        boolean enabled = false;
        boolean disabled = false;
        for (int selectedRow : selectedRows) {
            MergedProject profile = elements.get(selectedRow);
            enabled |= profile.isEnabled();
            disabled |= !profile.isEnabled();
        }
        getEnableAction().setEnabled(disabled);
        getDisableAction().setEnabled(enabled);
    }

    @Override
    protected void setupActions() {
        super.setupActions();
        checkAction = new SyncFileSetsAction(this);
        syncAction = new OpenInNewWindowAction(this);
    }

    @Override
    protected QuickSearchRenderer createCellRenderer() {
        return new MergedProjectCellRenderer();
    }

    @Override
    public String getItemName(boolean plural) {
        return plural ? "merged projects" : "merged project";
    }

    @Override
    protected void setupPopupMenu(MenuBuilder menu) {
        menu.appendAction(getEditAction(), MenuBuilder.MIDDLE_PRIORITY);
        menu.appendAction(getRemoveAction(), MenuBuilder.MIDDLE_PRIORITY);
        menu.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menu.appendAction(getEnableAction(), MenuBuilder.MIDDLE_PRIORITY);
        menu.appendAction(getDisableAction(), MenuBuilder.MIDDLE_PRIORITY);
        menu.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menu.appendAction(checkAction, MenuBuilder.MIDDLE_PRIORITY);
        menu.appendAction(syncAction, MenuBuilder.MIDDLE_PRIORITY);
        menu.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menu.appendAction(getUpAction(), MenuBuilder.MIDDLE_PRIORITY);
        menu.appendAction(getDownAction(), MenuBuilder.MIDDLE_PRIORITY);
    }

    @Override
    protected boolean isEditSupported() {
        return true;
    }

    @Override
    protected boolean isDisableSupported() {
        return true;
    }

    @Override
    protected void buildToolbar(ToolBarBuilder builder) {
        super.buildToolbar(builder);
        builder.appendComponent(getEnableActionsButton(), ToolBarBuilder.LEADING_PRIORITY);
        builder.appendButton(checkAction, ToolBarBuilder.LEADING_PRIORITY);
        builder.appendButton(syncAction, ToolBarBuilder.LATE_PRIORITY);
        builder.appendSpacer(ToolBarBuilder.LATE_PRIORITY);
    }

    @Override
    public void doAdd() {
        ensureDialog();
        MergedProject project = new MergedProject(editor.getFrame().getProject2());
        dialog.loadMergedProject(project);
        dialog.setVisible(true);
        if (!dialog.isCanceled()) {
            addElement(project);
            setSelectedElement(project);
            modified();
            if (project.getMergeFiles()) {
                checkMissingFileSets(Collections.singletonList(project), false);
            }
        }
    }

    @Override
    protected void doEdit() {
        ensureDialog();
        int[] selectedRows = getSelectedIndices();
        if (selectedRows.length != 1) {
            return;
        }
        int selectedRowIndex = selectedRows[0];
        MergedProject elementToEdit = (MergedProject) getElementsInternal().get(selectedRowIndex);
        String before = elementToEdit.createSnapshot();
        dialog.loadMergedProject(elementToEdit);
        dialog.setVisible(true);
        if (!dialog.isCanceled() && dialog.isModified()) {
            elementHelper.recordElementChange(elementToEdit, before);
            modified();
            repaint();
        }
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. Each caller must call
     * loadMergedProject before showing it.
     */
    private void ensureDialog() {
        if (dialog == null) {
            dialog = new MergedProjectDialog(this);
        }
    }

    @Override
    public void enableSelection(boolean selected) {
        // The model flags are changed before the base class handles the selection.
        changeEnabled(getSelectedIndices(), selected);
        super.enableSelection(selected);
    }

    @Override
    public void changeEnabled(int[] selectedRows, boolean selected) {
        List<MergedProject> elements = getElementsInternal();
        for (int selectedRow : selectedRows) {
            MergedProject configFilter = elements.get(selectedRow);
            // elementChanged is called per element so each changed row is updated.
            configFilter.setEnabled(selected);
            elementChanged(configFilter);
        }
    }

    @Override
    public void modified() {
        editor.modified();
    }

    /**
     * Collects the resolved file of each selected project and passes the list to openPending. A
     * project whose file cannot be resolved is skipped after its stack trace is printed, so the
     * list can be shorter than the selection.
     */
    public void exportSelectedProjects() {
        int[] selectedIndices = getSelectedIndices();
        List<MergedProject> elements = getElementsInternal();
        List files = new ArrayList<>(selectedIndices.length);
        for (final int selectedIndex : selectedIndices) {
            MergedProject configFilter = elements.get(selectedIndex);
            try {
                files.add(configFilter.getResolvedFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Install4JApplication.getInstance().openPending(files);
    }

    /**
     * Loads each given project through the main project and collects every file set whose
     * configured name has no match in the main project's file settings. It returns true when sets
     * were missing, whether or not the user then agreed to add them. It also returns true right
     * after an error dialog when any project fails to load, which stops the loop at that project.
     * For example, if a merged project defines "docs" and "plugins" and the main project only has
     * "docs", then only "plugins" is reported.
     */
    private boolean checkMissingFileSets(List<MergedProject> selectedProjects, boolean synchronizing) {
        ProjectConfig mainConfig = editor.getFrame().getProject2();
        List<FileSet> missingFileSets = new ArrayList<>();
        for (MergedProject mergedProjectStep : selectedProjects) {
            ProjectConfig mergedProject;
            try {
                mergedProject = mainConfig.getProjectFor(mergedProjectStep);
            } catch (Exception e1) {
                e1.printStackTrace();
                Dialogs.showInfoDialog(this, "Error reading project file", "There was an error while opening the project file\n" + mergedProjectStep.getProjectFile(), JOptionPane.ERROR_MESSAGE);
                return true;
            }
            FileSettings fileSettings = mainConfig.getFileSettings();
            for (FileSet fileSet : mergedProject.getFileSettings().getFileSets()) {
                if (fileSettings.findFileSetByName(fileSet.getConfiguredName(false)) == null) {
                    missingFileSets.add(fileSet);
                }
            }
        }
        boolean result = !missingFileSets.isEmpty();
        if (result) {
            if (Dialogs.showEnumDialog(
                    this,
                    "Missing file sets detected",
                    describeMissingFileSets(missingFileSets, selectedProjects.size() > 1, synchronizing),
                    Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE).isYes()) {
                addFileSets(missingFileSets, synchronizing);
            }
        }
        return result;
    }

    private void addFileSets(List<FileSet> missingFileSets, boolean synchronizing) {
        MainFrame frame = editor.getFrame();
        ProjectConfig mainConfig = frame.getProject2();
        FileSettings fileSettings = mainConfig.getFileSettings();
        for (FileSet missingFileSet : missingFileSets) {
            // Only the name is copied. The new file set is created empty in the main project.
            FileSet newFileSet = new FileSet(mainConfig);
            newFileSet.setName(missingFileSet.getConfiguredName(false));
            fileSettings.addFileSet(newFileSet);
        }
        frame.getModule(DistributionTreeStep.class).setActive(false);
        modified();
        Dialogs.showInfoDialog(this, "New file sets were added", describeAddedFileSets(missingFileSets, synchronizing), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Builds the confirmation text. With one set it reads "1 file set was added to the
     * distribution tree."; with three it reads "3 file sets were added ...". The hint about the
     * synchronize action is appended only when the sets were added outside a synchronize run.
     */
    private static String describeAddedFileSets(List<FileSet> missingFileSets, boolean synchronizing) {
        StringBuilder text = new StringBuilder();
        text.append(missingFileSets.size());
        text.append(" file set");
        if (missingFileSets.size() > 1) {
            text.append("s were");
        } else {
            text.append(" was");
        }
        text.append(" added to the distribution tree.");
        if (!synchronizing) {
            text.append(" To synchronize file sets in the future,\n");
            text.append("use the \"Synchronize file sets\" action on this step.");
        }
        return text.toString();
    }

    /**
     * With synchronizing true and several projects the text starts "New file sets were detected in
     * the selected merged projects." and lists each missing name on its own "* " line before
     * asking whether to add them.
     */
    private String describeMissingFileSets(List<FileSet> missingFileSets, boolean multipleProjects, boolean synchronizing) {
        StringBuilder text = new StringBuilder();
        if (synchronizing) {
            text.append("New file sets were detected in the selected merged project");
        } else {
            text.append("File sets were defined in the merged project");
        }
        if (multipleProjects) {
            text.append("s");
        }
        text.append(". If you want to merge those files,\n");
        text.append("you have to define file sets with the following names in this project:\n\n");
        for (FileSet missingFileSet : missingFileSets) {
            text.append("* ");
            text.append(missingFileSet.getConfiguredName(false));
            text.append("\n");
        }
        text.append("\nDo you want to add those file sets now?");
        return text.toString();
    }

    /**
     * Exceptions in the background pass are ignored. checkMissingFileSets calls getProjectFor
     * again and shows the error dialog for any project that fails there.
     */
    public void checkFileSetsUpToDate() {
        List<MergedProject> selectedProjects = getSelectedElements();
        // Loads the merged projects in the background so that the check below does not block
        ProgressUtils.runWithProgress(() -> {
            ProjectConfig mainConfig = editor.getFrame().getProject2();
            for (MergedProject mergedProjectStep : selectedProjects) {
                try {
                    mainConfig.getProjectFor(mergedProjectStep);
                } catch (Exception ignored) {
                }
            }
            return null;
        }, "Checking merged projects ...", editor.getFrame());
        // The up-to-date message appears only when nothing was missing and no project failed to
        // load.
        if (!checkMissingFileSets(selectedProjects, true)) {
            Dialogs.showInfoDialog(this, "File sets are up to date",
                    "All file sets in the selected merged project" + (selectedProjects.size() == 1 ? "" : "s") +
                            " are already present in this project.", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @NotNull
    @Nls
    public String getAddedText(MergedProject element) {
        return "Added merged project";
    }

    @NotNull
    @Nls
    public String getEditedText(MergedProject element) {
        return "Edited merged project";
    }

    @Override
    @NotNull
    @Nls
    public String getUndoRemovedText(int indizesLength, List elements) {
        // For example, three rows give "Removed 3 merged projects", and a single row gives
        // "Removed merged project".
        return indizesLength > 1 ? "Removed " + indizesLength + " merged projects" : "Removed merged project";
    }

    @Override
    @NotNull
    public String getUndoEnabledText(int indizesLength, List elements) {
        return indizesLength > 1 ? "Enabled " + indizesLength + " merged projects" : "Enabled merged project";
    }

    @Override
    @NotNull
    public String getUndoDisabledText(int indizesLength, List elements) {
        return indizesLength > 1 ? "Disabled " + indizesLength + " merged projects" : "Disabled merged project";
    }

    @Override
    @NotNull
    @Nls
    public String getUndoMovedUpText(int indizesLength, List elements) {
        return indizesLength > 1 ? "Moved up " + indizesLength + " merged projects" : "Moved up merged project";
    }

    @Override
    @NotNull
    @Nls
    public String getUndoMovedDownText(int indizesLength, List elements) {
        return indizesLength > 1 ? "Moved down " + indizesLength + " merged projects" : "Moved down merged project";
    }

    @Override
    @NotNull
    @Nls
    public String getUndoAddedText(Object o) {
        // The undo label for an add reuses the text of getAddedText.
        return getAddedText((MergedProject) o);
    }

    @Override
    @NotNull
    @Nls
    public String getUndoEditedText(Object o) {
        return getEditedText((MergedProject) o);
    }

    @Override
    protected void elementAdded(Object o) {
        addProject((MergedProject) o);
    }
}
