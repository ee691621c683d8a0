/*
 * Wizard page with three check boxes for how the project file is saved: relative paths, backup
 * files and periodic auto save. setupScroll creates and names the boxes, and applyStyle places
 * them in one group with help texts. onEnabledChanged binds each box to its getter and setter on
 * the project's ProjectSettings.
 */
package com.install4j.searchsequence;

import com.welneria.internal.gui.ComponentUtils;
import com.melmedor.undo.BooleanGetter;
import com.melmedor.undo.UndoableCheckBox;
import com.install4j.config.ProjectSettings;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ProjectOptionsStep extends AutoInitPage {
    public static final String TITLE = "Project Options";

    /**
     * Component names applied with setName. They are public so the boxes can be located by name
     * from outside this class.
     */
    public static final String ALL_PATHS_RELATIVE_CHECKBOX = "allPathsRelativeCheckBox";
    public static final String BACKUP_ON_SAVE_CHECKBOX = "backupOnSaveCheckBox";
    public static final String AUTO_SAVE_CHECKBOX = "autoSaveCheckBox";

    private UndoableCheckBox allPathsCheckBox;
    private UndoableCheckBox backupCheckBox;
    private UndoableCheckBox autoSaveCheckBox;

    public ProjectOptionsStep(MainFrame mainFrame, boolean viewOnly) {
        super(mainFrame, viewOnly);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getDescription() {
        return "In this step, you can configure a number of project options that are not related to the generated installers.";
    }

    @Override
    protected void onEnabledChanged(boolean enable) {
        super.onEnabledChanged(enable);

        // Settings are fetched again on each enable change, so the boxes reflect whichever project
        // is currently loaded. The casts give the isX method references the BooleanGetter target
        // type.
        ProjectSettings projectSettings = getFrame().getProject2().getApplicationSettings();
        allPathsCheckBox.bind((BooleanGetter<Boolean>) projectSettings::isAllPathsRelative, projectSettings::setAllPathsRelative);
        backupCheckBox.bind((BooleanGetter<Boolean>) projectSettings::isBackupOnSave, projectSettings::setBackupOnSave);
        autoSaveCheckBox.bind((BooleanGetter<Boolean>) projectSettings::isAutoSave, projectSettings::setAutoSave);
    }

    @Override
    protected boolean isScrollable() {
        return false;
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();

        allPathsCheckBox = new UndoableCheckBox("Make all paths relative when saving the project file", this, getFrame());
        allPathsCheckBox.setName(ALL_PATHS_RELATIVE_CHECKBOX);

        backupCheckBox = new UndoableCheckBox("Create backup files when saving", this, getFrame());
        backupCheckBox.setName(BACKUP_ON_SAVE_CHECKBOX);

        // The label and the help text below both state the five-minute interval, which is not set
        // in this class; keep the two texts in line with each other.
        autoSaveCheckBox = new UndoableCheckBox("Auto save every 5 minutes", this, getFrame());
        autoSaveCheckBox.setName(AUTO_SAVE_CHECKBOX);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // setupLayout prepares the page before the single group panel is added to it.
        setupLayout();
        JPanel savingPanel = createSavingPanel();
        add(savingPanel);
    }

    private JPanel createSavingPanel() {
        JPanel savingPanel = createGroupPanel("Saving Options");
        // A single growing column with wrap, so each check box and its help sit on their own row.
        savingPanel.setLayout(new MigLayout("insets 0, wrap", "[grow]"));

        ComponentUtils.addWithHelp(allPathsCheckBox, savingPanel, "<p>If selected, install4j will try to convert all absolute paths " +
                " to relative paths when saving the project file. Relative paths are always interpreted <b>relative to the project file</b>.</p><p>" +
                "If you save your project under a different path, all relative paths will be adjusted accordingly.</p><p>" +
                "For cross platform usage of a single project file enabling this option is highly recommended, because file system roots are inherently incompatible across platforms.</p>");
        ComponentUtils.addWithHelp(backupCheckBox, savingPanel, "If selected, install4j will create a backup copy of existing project files by appending <tt>~</tt> to the file name.");

        ComponentUtils.addWithHelp(autoSaveCheckBox, savingPanel, "<p>If selected, install4j will save your project file every 5 minutes.</p>" +
                "<p>Note that if the project has never been saved before, no auto save operation will be attempted.</p>");

        return savingPanel;
    }

}
