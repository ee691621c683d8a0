/*
 * Final wizard step that lets the user launch the built executable, save the project
 * configuration, start over or exit. Button clicks arrive in actionPerformed: Run goes to
 * runExecutable, Save and Save As go to saveProject, Restart builds a fresh Project and returns to
 * the welcome page, and the cancel button, relabelled Exit, closes the frame. updateButtonStates
 * ties the Save button to the wizard's unsaved-changes flag and the Run button to the platform and
 * the executable type. It runs on every load and refresh and after a successful save.
 */
package com.melmedor.ui.config;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.LinkButton;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.AppUi;
import com.melmedor.Dialogs;
import com.melmedor.ExeApp;
import com.melmedor.config.MelmedorConfig;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.Project;
import com.melmedor.config.ProjectOptions;
import com.melmedor.launcher.ExecutableBuilder;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;
import com.melmedor.ui.variables.ProjectFileChooser;
import com.melmedor.ui.web.WebLinkAction;
import com.install4j.api.Util;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FinishPage extends StepPanel {
    private static final String PAGE_ID = FinishPage.class.getName();

    private LinkButton profilerAd;
    private LinkButton install4jAd;
    private JButton runButton;
    private JButton saveButton;
    private JButton saveAsButton;

    public FinishPage(WizardFrame owner) {
        super(owner, PAGE_ID);
        init();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == runButton) {
            runExecutable();
        } else if (source == saveButton) {
            saveProject(false);
        } else if (source == saveAsButton) {
            saveProject(true);
        } else if (source == restartButton) {
            // The configuration is replaced only after confirmUnsavedChanges returns true. The new
            // one is built from null and fresh ProjectOptions, and the wizard then jumps to the
            // welcome page. Any exception is printed, and the current page stays.
            try {
                if (getWizard().confirmUnsavedChanges()) {
                    Project config = Project.create(null, new ProjectOptions());
                    getWizard().setConfig(config);
                    navigateTo("welcome");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (source == cancelButton) {
            getFrame().exit();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        updateButtonStates();
    }

    @Override
    protected String getTitle() {
        return ExeApp.APP_NAME + " has finished";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        nextButton.setEnabled(false);
        restartButton.setText("Restart");
        cancelButton.setText("Exit");
        runButton = new JButton("Click Here to Start the Application", AppUi.APP_ICON);
        saveButton = new JButton("Save");
        // Initial state comes from the project itself; updateButtonStates later replaces it with
        // the wizard's unsaved-changes flag.
        saveButton.setEnabled(!getConfig().isUnchanged());
        saveAsButton = new JButton("Save As");
        // Each link shows its URL as its text and opens that same URL through WebLinkAction.
        profilerAd = new LinkButton(ExeApp.JPROFILER_URL.toString(), new WebLinkAction(ExeApp.JPROFILER_URL));
        install4jAd = new LinkButton(ExeApp.INSTALL4J_URL.toString(), new WebLinkAction(ExeApp.INSTALL4J_URL));
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        runButton.addActionListener(this);
        saveButton.addActionListener(this);
        saveAsButton.addActionListener(this);
    }

    @Override
    public void refresh() {
        updateButtonStates();
        super.refresh();
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][]para[][]"));
        panel.add(new MultiLineLabel(ExeApp.APP_NAME + " has been completed successfully.\n\n" +
                "The EXE for your Java application has been compiled and copied to the specified location."), "growx");
        panel.add(runButton);
        panel.add(createSaveConfigPanel(), "growx");
        panel.add(createTipsPanel(), "growx");
        return panel;
    }

    private JPanel createSaveConfigPanel() {
        JPanel panel = createTitledPanel("Save Configuration", new MigLayout("insets 0", "[grow]", "[][]"));
        panel.add(new MultiLineLabel("Click on [Save] to save the previously opened configuration or [Save as] to save this configuration to a different file."), "growx");
        panel.add(saveButton, "newline, split");
        panel.add(saveAsButton);
        return panel;
    }

    private JPanel createTipsPanel() {
        // Two columns: the tip icon, then the text, which takes the remaining width. Each link
        // sits on its own row below its text.
        JPanel tipsPanel = createTitledPanel("Further Tips", new MigLayout("insets 0", "[]unrel[grow]", "[][]para[][]"));
        addTipRow(tipsPanel, "To create a setup wizard for your application and to create launchers for other platforms, " +
                "we recommend install4j. install4j is available at ", install4jAd, true);
        addTipRow(tipsPanel, "To improve the runtime performance of your app, check out JProfiler, the leading Java profiler for deep JVM analysis", profilerAd, false);
        return tipsPanel;
    }

    private void addTipRow(JPanel tipsPanel, String text, LinkButton linkButton, boolean addNewline) {
        tipsPanel.add(new JLabel(Icons.TIP), "aligny top, " + (addNewline ? "" : ", newline"));
        tipsPanel.add(new MultiLineLabel(text), "growx");
        // skip leaves the icon column empty, so the link lines up under the tip text instead of
        // under the icon.
        tipsPanel.add(linkButton, "newline, skip");
    }

    /**
     * Returns true when the project was saved, or when a plain Save found nothing to save. Returns
     * false when the file chooser was cancelled or a save step threw. For a project that already
     * has a file and has unsaved changes, the stored path is reused without asking.
     */
    public boolean saveProject(boolean saveAs) {
        Project config = getConfig();
        File fileToSave;
        // A new project has no file yet: its plain save asks for one as Save As does.
        if (saveAs || config.getFilePath() == null) {
            fileToSave = ProjectFileChooser.chooseFile(getDialogParent());
        } else {
            // A plain Save of an unchanged project does nothing and still counts as success; no
            // dialog is shown.
            if (!getWizard().hasUnsavedChanges()) {
                return true;
            }
            fileToSave = new File(config.getFilePath());
        }
        // Null here means the chooser was cancelled.
        if (fileToSave == null) {
            return false;
        }
        try {
            // These steps run in order inside one try. If setFile throws, the file is not added to
            // the recent list, the modified flag stays set, and the error dialog names the file.
            config.setFile(fileToSave);
            MelmedorConfig.getInstance().addRecentProject(fileToSave.getPath());
            getWizard().setModified(false);
            updateButtonStates();
        } catch (Exception ex) {
            Dialogs.showInfoDialog(getDialogParent(), "Project file could not be saved", "Error saving " + fileToSave + "\n" + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The success dialog appears only after every step above completed without an exception.
        Dialogs.showInfoDialog(getDialogParent(), "Saved successfully", "The configuration has been saved to " + fileToSave, JOptionPane.INFORMATION_MESSAGE);
        return true;
    }

    private void runExecutable() {
        // Resolves the output location from the configuration. The canonical form is used for
        // launching and for messages; if canonicalization throws, the path as returned is used
        // instead.
        final File executableFile = ExecutableBuilder.getExecutableFile(getConfig());
        File canonicalFile = executableFile;
        try {
            canonicalFile = canonicalFile.getCanonicalFile();
        } catch (IOException ignored) {
        }
        // The path is a single command element, whatever the executable type.
        String[] commands = {canonicalFile.toString()};
        try {
            // The process is started and not waited on; only a failure to start it shows the error
            // dialog.
            new ProcessBuilder(commands).start();
        } catch (IOException e) {
            Dialogs.showInfoDialog(getFrame(), "Execution error", "The execution of " + canonicalFile + "\n" +
                                                                  "has failed.", JOptionPane.ERROR_MESSAGE);

        }
    }

    private void updateButtonStates() {
        // Save is enabled when the wizard reports unsaved changes (Messages edits mark only the wizard).
        saveButton.setEnabled(getWizard().hasUnsavedChanges());
        ExecutableType executableType = getConfig().getExecutableSettings().getExecutableType();
        // Run appears only on Windows and only for CONSOLE or GUI executables; any other type
        // hides it.
        runButton.setVisible(Util.isWindows() && (executableType == ExecutableType.CONSOLE || executableType == ExecutableType.GUI));
    }
}
