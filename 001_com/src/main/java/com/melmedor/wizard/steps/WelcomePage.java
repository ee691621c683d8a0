/*
 * First wizard step, which starts a new project, opens a project file or reopens one from the
 * recent list. newProject and openProject both have the wizard confirm unsaved changes first, then
 * replace its config and clear the modified flag. loadSettings fills the recent list from the
 * global MelmedorConfig, enables Reopen only when the list has entries, and shows the current
 * project path. If reading a file fails, the current config stays and an error dialog shows the
 * message.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.GuiUtil;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.Dialogs;
import com.melmedor.ExeApp;
import com.melmedor.config.MelmedorConfig;
import com.melmedor.config.Project;
import com.melmedor.config.ProjectOptions;
import com.melmedor.ui.variables.ProjectFileChooser;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * First step: starts a new project, opens a project file or reopens a recent one. The loaded
 * project replaces the wizard's config, which reloads every step.
 */
public class WelcomePage extends StepPanel {
    private static final String PAGE_ID = WelcomePage.class.getName();

    private JLabel projectPathLabel;
    private JButton newButton;
    private JButton openButton;
    private JComboBox<String> recentBox;
    private JButton reopenButton;

    public WelcomePage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Welcome to " + ExeApp.APP_NAME;
    }

    /** Shows the path of the current project file; an empty path for a new or read-only project. */
    public void setProjectPath(String path) {
        // The label exists only after createComponents, so calls made before that are ignored.
        if (projectPathLabel != null) {
            // Null and an empty path both show "New project".
            projectPathLabel.setText(path == null || path.isEmpty() ? "New project" : path);
        }
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        projectPathLabel = new JLabel();
        newButton = new JButton("New Project");
        openButton = new JButton("Open Project...");
        recentBox = new JComboBox<>();
        reopenButton = new JButton("Reopen");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        newButton.addActionListener(e -> newProject());
        openButton.addActionListener(e -> {
            // The dialog opens in the project directory and filters on the project file extension.
            // A null result means the user cancelled.
            File file = GuiUtil.chooseFile(getDialogParent(), getProjectFile(), ExeApp.APP_NAME + " project files",
                    new String[] {ProjectFileChooser.EXTENSION}, "Open project");
            if (file != null) {
                openProject(file);
            }
        });
        reopenButton.addActionListener(e -> {
            // The selection is null when the recent list is empty, and then nothing happens.
            Object selected = recentBox.getSelectedItem();
            if (selected != null) {
                openProject(new File(selected.toString()));
            }
        });
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        recentBox.removeAllItems();
        for (String recent : MelmedorConfig.getInstance().getRecentProjects()) {
            recentBox.addItem(recent);
        }
        reopenButton.setEnabled(recentBox.getItemCount() > 0);
        // For a read-only config an empty path is passed, so the label shows "New project".
        setProjectPath(getConfig().isReadOnly() ? "" : getConfig().getConfigPath());
    }

    private void newProject() {
        if (getWizard().confirmUnsavedChanges()) {
            // A fresh Project with default options replaces the config. The modified flag is then
            // cleared, because nothing has been edited yet.
            getWizard().setConfig(new Project(new ProjectOptions()));
            getWizard().setModified(false);
        }
    }

    private void openProject(File file) {
        if (!getWizard().confirmUnsavedChanges()) {
            return;
        }
        try {
            // The file is read before any state changes, so a failure here leaves the wizard's
            // config and flags untouched.
            Project project = Project.readProject(file.getPath(), new ProjectOptions());
            getWizard().setConfig(project);
            getWizard().setModified(false);
            // Later file choosers open in the folder of the opened project.
            setProjectFile(file.getParentFile());
            // The path is recorded only after a successful load. loadSettings then refreshes this
            // page's recent list and project label.
            MelmedorConfig.getInstance().addRecentProject(file.getPath());
            loadSettings();
        } catch (Exception e) {
            Dialogs.showInfoDialog(getDialogParent(), "Project file cannot be loaded",
                    "Error loading " + file + ".\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]"));
        panel.add(new MultiLineLabel(ExeApp.APP_NAME + " builds Windows launchers for Java applications. " +
                "Start a new project or open an existing project file, then go through the steps of this wizard."), "spanx, growx, wrap para");
        panel.add(new JLabel("Project:"));
        panel.add(projectPathLabel, "growx");
        panel.add(newButton, "newline para, sg buttons");
        // sg buttons gives the New and Open buttons the same size.
        panel.add(openButton, "sg buttons, split 1");
        panel.add(new JLabel("Recent projects:"), "newline para");
        panel.add(recentBox, "growx, split 2");
        panel.add(reopenButton);
        return panel;
    }
}
