/*
 * Wizard step that selects an existing executable from the distribution tree to act as an external
 * launcher. A text field holds the path: loadSettings fills it from the LauncherConfig, or clears
 * it when there is none, and saveSettings writes it back trimmed. The browse button goes through
 * actionPerformed to a file chooser, which replaces the text only when a file comes back.
 */
package com.install4j.associations;

import com.welneria.internal.gui.ChooserButtons;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.wizard.StepPanel;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ExternalLauncherPanel extends StepPanel {

    /**
     * Extension patterns passed to ChooserButtons.chooseFile, where they are paired with the "All
     * files" description.
     */
    private String[] executableExtensions = {"*"};

    private static final String panelId = ExternalLauncherPanel.class.getName();

    private JTextField executableField;
    private JButton browseButton;

    public ExternalLauncherPanel(LauncherWizard parent) {
        super(parent, panelId);
        initialize();
    }

    /**
     * addListeners registers the panel itself as the browse button's listener; every other event
     * goes to the superclass handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browseButton) {
            chooseExecutable();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        LauncherConfig launcherConfig = ((LauncherWizard) getParentWizard()).getLauncher();
        if (launcherConfig == null) {
            executableField.setText("");
        } else {
            executableField.setText(launcherConfig.getExternalFile(false));
        }
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        LauncherConfig launcher = ((LauncherWizard) getParentWizard()).getLauncher();
        launcher.setExternalFile(executableField.getText().trim());
    }

    @Override
    public boolean validateInput() {
        // Uses the panel id as the validation key, where the other steps here pass fixed strings.
        return validateField(panelId, executableField, "Please enter the launcher executable");
    }

    @Override
    protected String getTitle() {
        return "Select executable for external launcher";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        executableField = new UndoableTextField();
        browseButton = ChooserButtons.createBrowseButton();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        browseButton.addActionListener(this);
    }

    @Override
    protected JPanel buildContent() {
        // Two columns, the second growing, and two rows: the explanation spans both columns, then
        // the label and the path field with its browse button share a row.
        JPanel p = new JPanel(new MigLayout("insets 0", "[][grow]", "[][]"));
        p.add(new MultiLineLabel("Please select an executable from your distribution tree that will serve as an application launcher.\n\n" +
                "If you have platform dependent executables, you can create multiple external launchers and select them in the appropriate media files.\n\n"), "growx, spanx");

        p.add(new JLabel("Selected executable:"));
        p.add(ChooserButtons.createFieldWithButton(executableField, browseButton), "growx");

        return p;
    }

    private void chooseExecutable() {
        File chosenFile = ChooserButtons.chooseFile(getOwnerWindow(), null, "Choose executable", executableExtensions, "All files", createFileChooser(false), null);
        // A null result leaves the current text untouched.
        if (chosenFile != null) {
            executableField.setText(chosenFile.toString());
        }
    }

}
