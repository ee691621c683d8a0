/*
 * Abstract base page for a file entry's installation options: a shared-file flag plus overwrite
 * policy, uninstall policy and Unix mode, each paired with an override check box. onRefresh copies
 * the entry's values into the controls and saveSettings writes them back; both do nothing when no
 * entry is edited. updateEnabledStates enables each control only while its check box is ticked,
 * and validation relies on this because a disabled mode editor is never checked. Subclasses supply
 * the mode label, may add rows through addExtraComponents and may extend updateEnabledStates.
 */
package com.install4j.distribution.entry.editor;

import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.undo.PrimitiveValueSource;
import com.install4j.api.context.OverwriteMode;
import com.install4j.config.files.FileEntry;
import com.install4j.dialog.DefaultAccessRights;
import com.install4j.dialog.UnixModeEditor;
import com.install4j.wizard.concepts.FileOptionsStep;
import com.install4j.designer.tree.FileEntryHandler;
import com.install4j.designer.tree.FilesPanel;
import com.install4j.designer.tree.OverwriteModeComboBox;
import com.install4j.designer.tree.UninstallModeComboBox;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class InstallOptionsPage extends FileEntryHandler {
    private JCheckBox sharedFileBox;
    private JCheckBox overwriteBox;
    private OverwriteModeComboBox overwritePolicyChooser;
    private JCheckBox uninstallBox;
    private UninstallModeComboBox uninstallPolicyChooser;
    private JCheckBox modeBox;
    private UnixModeEditor modeSelector;

    public InstallOptionsPage(FilesPanel filesPanel, String pageName) {
        super(filesPanel, pageName);
        initPage();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The three override check boxes only change enable states; any other source, such as the
        // wizard buttons, goes to the base handler.
        if (source == overwriteBox || source == uninstallBox || source == modeBox) {
            updateEnabledStates();
        } else
            super.actionPerformed(e);
    }

    @Override
    public String getTypeName() {
        return "Installation options";
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        FileEntry entry = getEditor().getEntry();
        if (entry == null)
            return;

        sharedFileBox.setSelected(entry.isShared());

        overwriteBox.setSelected(entry.isOverrideOverwriteMode());
        overwritePolicyChooser.bind((PrimitiveValueSource<OverwriteMode>)entry::getOverwriteMode, null);

        uninstallBox.setSelected(entry.isOverrideUninstallMode());
        uninstallPolicyChooser.bind(entry::getUninstallMode, null);

        modeBox.setSelected(entry.isOverrideFileMode());
        modeSelector.setText(entry.getFileMode());

        // Called last because JCheckBox.setSelected fires no ActionEvent, so enable states would
        // otherwise not follow the values just loaded.
        updateEnabledStates();
    }

    @Override
    public void saveSettings() {
        super.saveSettings();

        FileEntry entry = getEditor().getEntry();
        if (entry == null)
            return;

        entry.setShared(sharedFileBox.isSelected());

        entry.setOverrideOverwriteMode(overwriteBox.isSelected());
        // Policy and mode values are written even when their override box is unticked, so the
        // chosen value is kept on the entry next to a false override flag.
        entry.setOverwriteMode(overwritePolicyChooser.getOverwriteMode());

        entry.setOverrideUninstallMode(uninstallBox.isSelected());
        entry.setUninstallMode(uninstallPolicyChooser.getUninstallMode());

        entry.setOverrideFileMode(modeBox.isSelected());
        entry.setFileMode(modeSelector.getText());
    }

    @Override
    public boolean validatePage() {
        // Only the Unix file mode needs checking; the other controls offer no invalid input.
        return validateFileMode(modeSelector);
    }

    protected boolean validateFileMode(UnixModeEditor modeSelector) {
        // A disabled editor (override unticked) never blocks the page, even if its text is
        // invalid.
        if (!modeSelector.isEnabled())
            return true;

        if (!modeSelector.isInputValid()) {
            // If validation runs while another page is shown, this page, found by getName(), is
            // shown first so the error is visible.
            if (!isShowing())
                showPage(getName());
            // Lets the mode editor report its own input error before the page refuses to continue.
            modeSelector.validateInput();
            return false;
        }

        return true;
    }

    @Override
    protected String getDescription() {
        return "Installation options";
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        sharedFileBox = new JCheckBox("Shared file (Windows only)");
        overwriteBox = new JCheckBox("Overwrite policy:");
        // The combos are created without values; onRefresh binds them to the entry later.
        overwritePolicyChooser = new OverwriteModeComboBox(null, null);

        uninstallBox = new JCheckBox("Uninstall policy:");
        uninstallPolicyChooser = new UninstallModeComboBox(null, null);

        // getModeLabel is called while components are created, so the subclass provides the text
        // of the mode check box here.
        modeBox = new JCheckBox(getModeLabel());
        modeSelector = new UnixModeEditor(DefaultAccessRights.FILE);
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        overwriteBox.addActionListener(this);
        uninstallBox.addActionListener(this);
        modeBox.addActionListener(this);
    }

    protected abstract String getModeLabel();

    @Override
    protected JPanel createPanel() {
        // Column one holds the check boxes and labels, column two the growing controls; "para"
        // gaps separate the option groups.
        JPanel panel = new JPanel(new MigLayout("insets 0", "[][grow]", "[]para[]para[]para[][]para[][]"));

        panel.add(new MultiLineLabel("Please choose the installation options for the selected files."), "growx, spanx");

        ComponentUtils.addCheckBoxWithHelp(sharedFileBox, "spanx", panel, "Microsoft Windows has a concept of \"shared files\" where a usage counter is monitored for each file or directory. When the usage counter reaches zero the installer will delete the file or directory. " +
                                                                          "This is especially useful if you install DLLs into the <tt>system32</tt> directory that are shared by multiple applications.");

        panel.add(new MultiLineLabel("For the following configuration options, there are default settings on the \"File Options\" step. You can override them by selecting the check boxes before each configuration option."), "growx, spanx");

        panel.add(overwriteBox);
        ComponentUtils.addComboWithHelp(overwritePolicyChooser, "sgx combo", panel, FileOptionsStep.OVERWRITE_HELP, 500);

        // "newline" starts each override row, so the check box sits in the first column and its
        // control in the second.
        panel.add(uninstallBox, "newline");
        ComponentUtils.addComboWithHelp(uninstallPolicyChooser, "sgx combo", panel, FileOptionsStep.UNINSTALL_HELP, 500);

        panel.add(modeBox, "newline");
        panel.add(modeSelector);

        // Hook called after the mode row, so subclass rows appear below it.
        addExtraComponents(panel);

        return panel;
    }

    /**
     * Empty by default; subclasses with no extra options leave it as is.
     */
    protected void addExtraComponents(JPanel panel) {
    }

    /**
     * Each control is enabled exactly when its override check box is ticked.
     */
    protected void updateEnabledStates() {
        overwritePolicyChooser.setEnabled(overwriteBox.isSelected());
        uninstallPolicyChooser.setEnabled(uninstallBox.isSelected());
        modeSelector.setEnabled(modeBox.isSelected());
    }
}
