/*
 * Edits, for stderr and for stdout, whether the stream is redirected, the target file and whether
 * the file is appended to. The settings keep that last choice as the string "append" or
 * "overwrite". loadSettings and saveSettings copy these six values to and from the
 * ExecutableSettings. updateEnabledState greys out a file field and its append box while that
 * stream's redirect box is off. validateInput refuses a selected stream that has no file.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.Dialogs;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Redirection of stderr and stdout into files. A file can be overwritten or appended to on each
 * start ("overwrite" or "append" in the settings).
 */
public class RedirectionPage extends StepPanel {
    private static final String PAGE_ID = RedirectionPage.class.getName();
    /**
     * The settings' mode strings. A stored mode counts as append only when it equals this value
     * exactly.
     */
    private static final String APPEND = "append";
    private static final String OVERWRITE = "overwrite";

    private JCheckBox stderrBox;
    private JTextField stderrField;
    private JCheckBox stderrAppendBox;
    private JCheckBox stdoutBox;
    private JTextField stdoutField;
    private JCheckBox stdoutAppendBox;

    public RedirectionPage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure redirection";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        stderrBox = new JCheckBox("Redirect stderr");
        stderrField = new JTextField();
        stderrAppendBox = new JCheckBox("Append to existing file");
        stdoutBox = new JCheckBox("Redirect stdout");
        stdoutField = new JTextField();
        stdoutAppendBox = new JCheckBox("Append to existing file");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Action listeners fire only on user clicks, so changes made in code must call
        // updateEnabledState themselves.
        stderrBox.addActionListener(e -> updateEnabledState());
        stdoutBox.addActionListener(e -> updateEnabledState());
    }

    /**
     * Each field and its append box follow their own stream's check box, so the two streams are
     * enabled independently.
     */
    protected void updateEnabledState() {
        stderrField.setEnabled(stderrBox.isSelected());
        stderrAppendBox.setEnabled(stderrBox.isSelected());
        stdoutField.setEnabled(stdoutBox.isSelected());
        stdoutAppendBox.setEnabled(stdoutBox.isSelected());
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        ExecutableSettings settings = getConfig().getExecutableSettings();
        stderrBox.setSelected(settings.isRedirectStderr());
        stderrField.setText(settings.getStderrFile(false));
        // APPEND.equals handles a null mode, which leaves the box unchecked. On the next save, any
        // value other than "append" is written as "overwrite".
        stderrAppendBox.setSelected(APPEND.equals(settings.getStderrMode()));
        stdoutBox.setSelected(settings.isRedirectStdout());
        stdoutField.setText(settings.getStdoutFile(false));
        stdoutAppendBox.setSelected(APPEND.equals(settings.getStdoutMode()));
        // setSelected fires no ActionEvent, so the enabled state is updated here after the boxes
        // have been loaded.
        updateEnabledState();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        ExecutableSettings settings = getConfig().getExecutableSettings();
        settings.setRedirectStderr(stderrBox.isSelected());
        // The file is saved even when redirection is off, so the path is kept if the box is turned
        // on again later.
        settings.setStderrFile(stderrField.getText().trim());
        settings.setStderrMode(stderrAppendBox.isSelected() ? APPEND : OVERWRITE);
        settings.setRedirectStdout(stdoutBox.isSelected());
        settings.setStdoutFile(stdoutField.getText().trim());
        settings.setStdoutMode(stdoutAppendBox.isSelected() ? APPEND : OVERWRITE);
    }

    @Override
    public boolean validateInput() {
        // && stops at the first failure. With both streams broken, only the stderr dialog appears,
        // and the focus goes to its field.
        return checkFile(stderrBox, stderrField, "stderr") && checkFile(stdoutBox, stdoutField, "stdout");
    }

    private boolean checkFile(JCheckBox box, JTextField field, String stream) {
        // A stream that isn't redirected is never checked. A file made only of blanks counts as
        // missing.
        if (box.isSelected() && field.getText().trim().isEmpty()) {
            Dialogs.showInfoDialog(getDialogParent(), "Missing file", "Please enter the file for " + stream + ".", JOptionPane.ERROR_MESSAGE);
            field.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]"));
        panel.add(new MultiLineLabel("The output of the launched application can be written to files. " +
                "Relative paths are resolved against the directory of the executable."), "spanx, growx, wrap para");
        panel.add(stderrBox, "spanx");
        // The label is indented under its check box. The field takes the growing column beside it.
        panel.add(new JLabel("Stderr file:"), "gapleft 20");
        panel.add(stderrField, "growx");
        // "skip" leaves the label column empty, so the append box lines up under the file field.
        panel.add(stderrAppendBox, "skip");
        // "gaptop para" puts a paragraph gap between the stderr group and the stdout group.
        panel.add(stdoutBox, "spanx, gaptop para");
        panel.add(new JLabel("Stdout file:"), "gapleft 20");
        panel.add(stdoutField, "growx");
        panel.add(stdoutAppendBox, "skip");
        return panel;
    }
}
