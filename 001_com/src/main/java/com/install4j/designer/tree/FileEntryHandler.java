package com.install4j.designer.tree;

import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.wizard.WizardStep;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.Dialogs;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variables.VariableChooserButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One step of a FilesPanel wizard. Each EntryType supplies an ordered array of these for the
 * chosen entry type.
 */
public abstract class FileEntryHandler extends WizardStep implements VariableButtonFactory, ActionListener {

    public FileEntryHandler(FilesPanel editor, String label) {
        super(editor, label);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Committing from any step validates the whole wizard through the owning FilesPanel, not just
     * this step.
     */
    @Override
    public void applyChanges() {
        ((FilesPanel)getWizard()).validateAndCommit();
    }

    public String getTypeName() {
        return getName();
    }

    public FilesPanel getEditor() {
        return (FilesPanel)super.getWizard();
    }

    public MainFrame getConfig() {
        return getEditor().getConfig();
    }

    @Override
    public JComponent createVariableButton(JTextField field) {
        return this.createVariableButton(field, false);
    }

    @Override
    public JComponent createVariableButton(JTextField field, boolean canChooseFolders) {
        return VariableChooserButton.createButton(field, getEditor().getConfig(), canChooseFolders);
    }

    /**
     * Builds the page once, from the subclass hooks: components, listeners, then the description
     * above the panel that createPanel lays out. Pages call it from their constructor.
     */
    protected void initPage() {
        createComponents();
        addListeners();
        String description = getDescription();
        if (description != null) {
            add(new MultiLineLabel(description), BorderLayout.NORTH);
        }
        add(createPanel(), BorderLayout.CENTER);
    }

    protected void createComponents() {
    }

    protected void addListeners() {
    }

    protected JPanel createPanel() {
        return new JPanel();
    }

    protected String getDescription() {
        return null;
    }

    /** Sources a page does not handle itself only change the enabled states. */
    @Override
    public void actionPerformed(ActionEvent e) {
        updateState();
    }

    /** Writes the page's input to the edited entry. */
    protected void saveSettings() {
    }

    public boolean validatePage() {
        return true;
    }

    /** A page lets the wizard go on once its input is valid; the input is then written to the entry. */
    @Override
    public boolean canAdvance() {
        if (!validatePage()) {
            return false;
        }
        saveSettings();
        return true;
    }

    protected void showPage(String stepName) {
        getEditor().showStep(stepName);
    }

    /**
     * An empty (trimmed) field shows its page, tells the user and puts the focus into the field.
     */
    protected boolean requireText(String stepName, JTextField field, String message) {
        if (!field.getText().trim().isEmpty()) {
            return true;
        }
        if (!isShowing()) {
            showPage(stepName);
        }
        Dialogs.showInfoDialog(getDialogParent(), message, null, 2);
        field.requestFocus();
        return false;
    }
}
