package com.install4j.designer.tree;

import com.welneria.internal.wizard.WizardStep;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variables.VariableChooserButton;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * One step of a FilesPanel wizard. Each EntryType supplies an ordered array of these for the
 * chosen entry type.
 */
public abstract class FileEntryHandler extends WizardStep implements VariableButtonFactory {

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
}
