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

import net.miginfocom.swing.MigLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One step of a FilesPanel wizard. Each EntryType supplies an ordered array of these for the
 * chosen entry type.
 */
public abstract class FileEntryHandler extends WizardStep implements VariableButtonFactory, ActionListener {
    /** The left gap of components that depend on the one above them. */
    protected static final int indentGap = 20;

    protected JButton backButton;
    protected JButton nextButton;
    protected JButton okButton;
    protected JButton cancelButton;

    public FileEntryHandler(FilesPanel editor, String label) {
        super(editor, label);
    }

    @Override
    public void onRefresh() {
        loadTree();
    }

    /** Loads the page's tree from the edited entry; hook for pages that show one. */
    public void loadTree() {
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

    /** The wizard dialog the page is shown in. */
    public JDialog getDialog() {
        return getEditor();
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
     * above the panel that createPanel lays out, and the navigation buttons below it. Pages call
     * it from their constructor. The hooks also stand under other names (initialize, getTitle,
     * createContentPanel, saveData); a page overrides either.
     */
    protected void initPage() {
        createComponents();
        addListeners();
        String description = getDescription();
        if (description != null) {
            add(new MultiLineLabel(description), BorderLayout.NORTH);
        }
        add(createPanel(), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new MigLayout("insets 10 0 0 0", "push[][][][]"));
        buttons.add(backButton, "sg");
        buttons.add(nextButton, "sg");
        buttons.add(okButton, "sg, gapleft unrel");
        buttons.add(cancelButton, "sg");
        add(buttons, BorderLayout.SOUTH);
    }

    protected void initialize() {
        initPage();
    }

    protected void createComponents() {
        backButton = new JButton("< Back");
        nextButton = new JButton("Next >");
        okButton = new JButton("Finish");
        cancelButton = new JButton("Cancel");
    }

    protected void addListeners() {
        backButton.addActionListener(this);
        nextButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    protected JPanel createPanel() {
        return createContentPanel();
    }

    protected JPanel createContentPanel() {
        return new JPanel();
    }

    protected String getDescription() {
        return getTitle();
    }

    protected String getTitle() {
        return null;
    }

    /**
     * Back and Next move through the steps, Next only once the page's input is valid; Finish
     * checks all steps and shows the last one. Other sources only change the enabled states.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == backButton) {
            getEditor().goBack();
        } else if (source == nextButton) {
            if (canAdvance()) {
                getEditor().goNext();
            }
        } else if (source == okButton) {
            applyChanges();
        } else if (source == cancelButton) {
            getEditor().onCancel();
        } else {
            updateState();
        }
    }

    @Override
    public void updateState() {
        nextButton.setEnabled(getEditor().hasNext());
    }

    /** Writes the page's input to the edited entry. */
    protected void saveSettings() {
        saveData();
    }

    public void saveData() {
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
