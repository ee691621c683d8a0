/*
 * Dialog for a start-menu link to a file, adding a target file, arguments and a
 * run-as-administrator flag to the base name and icon fields. Every overridden hook calls the base
 * version first, so name and icon are loaded, checked and saved before the file-specific fields.
 * The target is mandatory: validation runs the base name checks and then requires a non-blank
 * target. The target chooser can return a file or a directory, starting in the frame's default
 * directory.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.definitiontree.FolderNode;
import com.install4j.dialog.FileChooserHandler2;
import com.install4j.runtime.beans.screens.components.ProgramGroupFileConfig;
import com.install4j.runtime.filechooser.FileSystemChooserType;
import com.welneria.internal.gui.FileDialogs;
import com.welneria.internal.gui.SectionLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import net.miginfocom.swing.MigLayout;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProgramGroupFileDialog extends ProgramGroupEntryDialog<ProgramGroupFileConfig> {
    public static final String TARGET_FILE_TEXT_FIELD_NAME = "targetFileTextField";
    public static final String ARGUMENTS_TEXT_FIELD_NAME = "argumentsTextField";
    public static final String RUN_AS_ADMINISTRATOR_CHECKBOX_NAME = "runAsAdministratorCheckbox";
    /**
     * Suffix filter passed to the file chooser together with the "All files" description.
     */
    private String[] ALL_SUFFIXES = new String[] {"*"};

    private JTextField txtTarget;
    private JTextField txtArguments;
    private JCheckBox chkRunAsAdministrator;

    public ProgramGroupFileDialog(ProgramGroupDefinitionTree tree) {
        super(tree);
    }

    @Override
    protected String getTitleText() {
        return "Edit Start Menu File Link";
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        txtTarget = new UndoableTextField();
        txtTarget.setName(TARGET_FILE_TEXT_FIELD_NAME);
        txtArguments = new UndoableTextField();
        txtArguments.setName(ARGUMENTS_TEXT_FIELD_NAME);
        chkRunAsAdministrator = new JCheckBox("Run as administrator");
        chkRunAsAdministrator.setName(RUN_AS_ADMINISTRATOR_CHECKBOX_NAME);
    }

    @Override
    protected JComponent createCenterPanel() {
        // Two columns with the second filling and growing; each field row holds a label and a
        // field, then wraps. The row spec gives three rows (section label, name, target), a
        // paragraph gap, three more rows (section label, icon, arguments), then an unrelated gap
        // before the checkbox row.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][fill, grow]", "[][][]para[][][]unrel"));
        panel.add(new SectionLabel("Mandatory settings"), "spanx, growx");
        panel.add(new JLabel("Display name:"));
        panel.add(wrapTextField(getNameTextField()));
        panel.add(new JLabel("Target file:"));
        // The target field gets a chooser panel, while arguments get only the variable wrapper.
        panel.add(createFileChooserButton(txtTarget, new TargetFileChooserProvider()));
        panel.add(new SectionLabel("Optional settings"), "spanx, growx");
        panel.add(new JLabel("Display icon:"));
        panel.add(createFileChooserButton(getIconTextField(), new IconFileChooserProvider()));
        panel.add(new JLabel("Arguments:"));
        panel.add(wrapTextField(txtArguments));
        // Spans both columns since the checkbox carries its own label.
        panel.add(chkRunAsAdministrator, "spanx");
        return panel;
    }

    @Override
    public void setConfig(ProgramGroupFileConfig config, FolderNode parentNode) {
        super.setConfig(config, parentNode);
        txtTarget.setText(fileToString(config.getTarget()));
        txtArguments.setText(config.getArguments());
        chkRunAsAdministrator.setSelected(config.isRunAsAdministrator());
    }

    @Override
    protected boolean validateInput() {
        if (!super.validateInput()) {
            return false;
        }
        // Runs only after the name checks pass, so at most one warning is shown per OK.
        return !checkEmpty(txtTarget, "target file");
    }

    @Override
    protected void saveConfig(ProgramGroupFileConfig config) {
        super.saveConfig(config);
        checkModified(txtTarget, config.getTarget());
        checkModified(txtArguments, config.getArguments());
        checkModified(chkRunAsAdministrator, config.isRunAsAdministrator());

        // Validation has already rejected a blank target on the OK path, so this normally stores a
        // non-null file.
        config.setTarget(stringToFile(txtTarget.getText()));
        // Arguments are stored trimmed, matching the trimmed comparison in checkModified.
        config.setArguments(txtArguments.getText().trim());
        config.setRunAsAdministrator(chkRunAsAdministrator.isSelected());
    }

    /**
     * Reports that both files and directories may be chosen; the single-argument chooseFile
     * defaults to files.
     */
    private class TargetFileChooserProvider implements FileChooserHandler2 {

        @Override
        public File chooseFile(ActionEvent event) {
            return chooseFile(event, FileSystemChooserType.FILES);
        }

        @Override
        public boolean isDirectoryOrFile(ActionEvent event) {
            return true;
        }

        @Override
        public File newFile(ActionEvent event) {
            throw new UnsupportedOperationException();
        }

        @Override
        public File chooseFile(ActionEvent event, FileSystemChooserType type) {
            File result = null;
            // A type matched by neither case leaves the result null.
            switch (type) {
                case FILES -> {
                    result = FileDialogs.chooseFile(
                            ProgramGroupFileDialog.this, null, "Choose start menu entry",
                            ALL_SUFFIXES, "All files", getDefinitionTree().getCustomizer().getFrame().getDefaultDirectory(false), null);
                }
                case DIRECTORIES -> {
                    result = FileDialogs.chooseDirectory(ProgramGroupFileDialog.this, null, "Choose start menu entry",
                            getDefinitionTree().getCustomizer().getFrame().getDefaultDirectory(false));
                }
            }
            return result;
        }
    }
}
