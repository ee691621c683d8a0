/*
 * Wizard page that edits the application name, the base directory and the output directory of the
 * project. StepPanel drives it: createComponents builds the fields, and addListeners wires the
 * browse buttons. loadSettings copies the project values in, and saveSettings writes the trimmed
 * text back. validateInput can keep the page from being left. Each override calls its superclass
 * method first.
 */
package com.melmedor.ui.config;

import com.welneria.internal.gui.FileChooserUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.Dialogs;
import com.melmedor.config.Project;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Application info: the application's name, the base directory that relative paths of the
 * project are resolved against, and the directory the executable is written to.
 */
public class ApplicationConfigPanel extends StepPanel {
    /**
     * The class name serves as the page id, which is unique per page class.
     */
    private static final String PAGE_ID = ApplicationConfigPanel.class.getName();

    private JTextField nameField;
    private JTextField baseDirField;
    private JButton baseDirButton;
    private JTextField outputDirField;
    private JButton outputDirButton;

    public ApplicationConfigPanel(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure application";
    }

    @Override
    protected void createComponents() {
        // The fields created here are used by the listeners, load, save and buildContent, so this
        // must run before them.
        super.createComponents();
        nameField = new JTextField();
        baseDirField = new JTextField();
        baseDirButton = FileChooserUtils.createBrowseButton();
        outputDirField = new JTextField();
        outputDirButton = FileChooserUtils.createBrowseButton();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Both browse buttons share one handler; they differ only in the target field and the
        // title.
        baseDirButton.addActionListener(e -> chooseDirectory(baseDirField, "Choose base directory"));
        outputDirButton.addActionListener(e -> chooseDirectory(outputDirField, "Choose output directory"));
    }

    private void chooseDirectory(JTextField field, String title) {
        // A null result, as on cancel, leaves the field's text unchanged; the project file is
        // passed along to the chooser.
        File directory = FileChooserUtils.chooseDirectory(getDialogParent(), getProjectFile(), title);
        if (directory != null) {
            field.setText(directory.getPath());
        }
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        Project config = getConfig();
        nameField.setText(config.getApplicationName(false));
        baseDirField.setText(config.getBaseDirectory());
        outputDirField.setText(config.getExecutableSettings().getOutputDirectory(false));
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        Project config = getConfig();
        // Values are trimmed before they are stored, so surrounding spaces never reach the
        // project.
        config.setApplicationName(nameField.getText().trim());
        config.setBaseDirectory(baseDirField.getText().trim());
        config.getExecutableSettings().setOutputDirectory(outputDirField.getText().trim());
    }

    @Override
    public boolean validateInput() {
        // Only the name is required; an empty base or output directory passes.
        if (nameField.getText().trim().isEmpty()) {
            Dialogs.showInfoDialog(getDialogParent(), "Missing name", "Please enter the name of your application.", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected JPanel buildContent() {
        // Labels go in the first column and fields in the growing second; "wrap 2" starts a new
        // row after every pair.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]"));
        panel.add(new MultiLineLabel("Relative paths in this project are resolved against the base directory, which is " +
                "itself relative to the project file. The executable is written to the output directory."), "spanx, growx, wrap para");
        panel.add(new JLabel("Short name:"));
        panel.add(nameField, "growx");
        panel.add(new JLabel("Base directory:"));
        panel.add(FileChooserUtils.withBrowseButton(baseDirField, baseDirButton), "growx");
        panel.add(new JLabel("Output directory:"));
        panel.add(FileChooserUtils.withBrowseButton(outputDirField, outputDirButton), "growx");
        return panel;
    }
}
