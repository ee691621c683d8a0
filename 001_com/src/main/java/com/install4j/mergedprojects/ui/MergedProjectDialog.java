/*
 * Provides a dialog for the project file, display name and four merge flags of a merged project.
 * loadMergedProject copies the model into the fields. On OK, doOk validates the fields, writes
 * them back into the model and records through a temporary property listener whether anything
 * changed. The caller reads that result through isModified. The browse button reaches
 * chooseProjectFile via actionPerformed. chooseProjectFile loads the selected project and prefills
 * the name field with that project's full name.
 */
package com.install4j.mergedprojects.ui;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BrowseComponents;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.KeyMappings;
import com.welneria.internal.gui.SectionLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.launcher.PathUtils;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.ProjectConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.FileChooserDialogs;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Edits one MergedProject in place. The panel reuses a single instance for both adding and editing.
 * loadMergedProject has to run before the dialog is shown, because the title and doOk read
 * mergedProject.
 */
public class MergedProjectDialog extends BaseDialog2 {

    private static final String HELP_ID = "install4j.concepts.mergedProjects";

    public static final String NAME_FIELD = "nameTextField";
    public static final String PROJECT_FILE_FIELD = "projectFileTextField";

    /**
     * Extension filter handed to the open-file chooser in chooseProjectFile.
     */
    private static final String[] projectFileExtensions = new String[] {"install4j"};

    private MergedProjectsPanel owner;

    private UndoableTextField projectFileField;
    private JButton browseButton;
    private UndoableTextField nameField;
    private JCheckBox filesCheckBox;
    private JCheckBox launchersCheckBox;
    private JCheckBox installerAppsCheckBox;
    private JCheckBox stylesCheckBox;

    private MergedProject mergedProject;
    /**
     * Reset to false each time the dialog is shown. Set to true only by the listener that doOk
     * attaches while it applies the field values.
     */
    private boolean modified;

    public MergedProjectDialog(MergedProjectsPanel owner) {
        super(owner.getEditor().getFrame());
        this.owner = owner;
        initDialog();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // Of the components set up here, only the browse button registers this dialog as its
        // listener. Every other source is left to the base class.
        if (e.getSource() == browseButton) {
            chooseProjectFile();
        }
    }

    @Override
    protected String getHelpId() {
        return HELP_ID;
    }

    @Override
    protected String getTitleText() {
        // The title reads "Edit" only when a project is loaded and its project file string is
        // non-empty. Otherwise it reads "Add".
        return (mergedProject != null && !mergedProject.getProjectFile().isEmpty() ? "Edit" : "Add") + " Merged Project";
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        projectFileField = new UndoableTextField();
        projectFileField.setName(PROJECT_FILE_FIELD);
        browseButton = BrowseComponents.createBrowseButton();
        nameField = new UndoableTextField();
        nameField.setName(NAME_FIELD);
        filesCheckBox = new JCheckBox("Files");
        launchersCheckBox = new JCheckBox("Launchers");
        installerAppsCheckBox = new JCheckBox("Installer applications");
        stylesCheckBox = new JCheckBox("Styles");
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();

        browseButton.addActionListener(this);
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel mainPanel = new JPanel(new MigLayout("wmax 400, insets 5, wrap", "[][grow]"));
        mainPanel.add(new SectionLabel("Merged Project"), "spanx, growx");

        mainPanel.add(new JLabel("File:"));
        mainPanel.add(BrowseComponents.createFieldPanel(projectFileField, browseButton), "growx");

        mainPanel.add(new JLabel("Name:"));
        ComponentUtils.addWithHelp(nameField, "growx", mainPanel,
                "This name is displayed in the list of merged projects and is not used at runtime." +
                        "<p>When you select a merged project, this text field is initialized with the full name of the merged project as configured on the \"General Settings->Application Info\" step.</p>");

        mainPanel.add(new SectionLabel("Merge Settings"), "newline para, spanx, growx");

        ComponentUtils.addCheckBoxWithHelp(filesCheckBox, "spanx", mainPanel,
                "If selected, all files from the <a href=\"install4j.concepts.files\">default file set</a> of the merged project will be merged " +
                        "into the default file set of the main project. " +
                        "Files from other file sets in the merged project will be merged to file sets with the same name in the main project." +
                        "<p>" + KeyMappings.helpLink("file merging", HELP_ID));
        ComponentUtils.addCheckBoxWithHelp(launchersCheckBox, "spanx", mainPanel,
                "Merged launchers will only be added at compile time. They will not be displayed in the \"Launchers\" step of the main project.");
        ComponentUtils.addCheckBoxWithHelp(installerAppsCheckBox, "spanx", mainPanel,
                "Merged custom installer applications will only be added at compile time. " +
                        "They will not be displayed in the \"Installer->Screens &amp; Actions\" step of the main project.");
        ComponentUtils.addCheckBoxWithHelp(stylesCheckBox, "spanx", mainPanel,
                "Merged styles can be selected for installer applications and screens in the \"Installer->Screens &amp; Actions\" step of the main project.");

        mainPanel.add(new HintComponent("Screens and actions are not merged automatically. On the <b>Screens &amp; Actions step</b> you can " +
                "merge single elements from merged projects such as screen groups or action groups at any point."), "growx, spanx, newline para");
        return mainPanel;
    }

    @Override
    protected int getFrameWidth() {
        return -1;
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The title is recomputed on every show because the same instance alternates between
            // adding and editing. The flag is cleared so the result of an earlier OK does not
            // carry over.
            setTitle(getTitleText());
            modified = false;
        }
        super.setVisible(visible);
    }

    public MainFrame getMainFrame() {
        return owner.getEditor().getFrame();
    }

    @Override
    protected void doOk() {
        // Three checks run in order: non-empty file, existing file, non-empty name. Each failure
        // shows a warning, focuses the offending field and returns without calling super.doOk, so
        // the dialog stays open.
        String projectFile = projectFileField.getText().trim();
        if (projectFile.isEmpty()) {
            Dialogs.showInfoDialog(this , "Please select a project file.", null, JOptionPane.WARNING_MESSAGE);
            projectFileField.requestFocus();
            return;
        }
        // The entered path is resolved with the merged project as context, so a relative path is
        // checked relative to it and not to the working directory.
        if (!PathUtils.resolveFile(projectFile, mergedProject).exists()) {
            Dialogs.showInfoDialog(this , "The project file does not exist.", null, JOptionPane.WARNING_MESSAGE);
            projectFileField.requestFocus();
            return;
        }

        String name = nameField.getText().trim();
        if (name.isEmpty()) {
            Dialogs.showInfoDialog(this , "Please enter a name for the merged project.", null, JOptionPane.WARNING_MESSAGE);
            nameField.requestFocus();
            return;
        }

        // Records whether applying the values actually changes the merged project
        PropertyChangeListener changeListener = e -> modified = true;
        // The listener is attached only around the six setters and removed before super.doOk.
        // Later changes made to the same project from elsewhere therefore cannot set modified.
        mergedProject.addPropertyChangeListener(changeListener);
        mergedProject.setProjectFile(projectFile);
        mergedProject.setName(name);
        mergedProject.setMergeFiles(filesCheckBox.isSelected());
        mergedProject.setMergeLaunchers(launchersCheckBox.isSelected());
        mergedProject.setMergeInstallerApplications(installerAppsCheckBox.isSelected());
        mergedProject.setMergeStyles(stylesCheckBox.isSelected());
        mergedProject.removePropertyChangeListener(changeListener);

        super.doOk();
    }

    public void loadMergedProject(MergedProject mergedProject) {
        this.mergedProject = mergedProject;
        projectFileField.setText(mergedProject.getProjectFile());
        nameField.setText(mergedProject.getConfiguredName(false));
        filesCheckBox.setSelected(mergedProject.getMergeFiles());
        launchersCheckBox.setSelected(mergedProject.getMergeLaunchers());
        installerAppsCheckBox.setSelected(mergedProject.getMergeInstallerApplications());
        stylesCheckBox.setSelected(mergedProject.getMergeStyles());
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Opens a chooser for install4j project files; nothing changes when the chooser returns null.
     * The chosen file is loaded as a full project so its application full name can replace
     * whatever was in the name field. The path field is set only after loading succeeds. On any
     * exception an error dialog is shown and both fields keep their previous text.
     */
    private void chooseProjectFile() {
        MainFrame frame = getMainFrame();
        File selectedFile = FileChooserDialogs.showOpenFile(frame, frame, "Choose install4j project file", projectFileExtensions, "install4j project files");
        if (selectedFile != null) {
            String filePath = selectedFile.getPath();
            try {
                ProjectConfig config = Install4JApplication.getInstance().loadProject(filePath);
                nameField.setText(config.getApplicationSettings().getFullName(false));
                projectFileField.setText(filePath);
            } catch (Exception ex) {
                Dialogs.showInfoDialog(getMainFrame(), "Error reading project file", "Could not read project file '" + filePath + "'", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
