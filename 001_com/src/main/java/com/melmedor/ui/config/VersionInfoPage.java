package com.melmedor.ui.config;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.Dialogs;
import com.melmedor.ExeApp;
import com.melmedor.b.settings.VersionInfoSettings;
import com.melmedor.launcher.resource.VersionValidator;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VersionInfoPage extends StepPanel {

    /**
     * Column count for the version and internal name fields. Fields with a nonzero count are not
     * stretched by addLabeledField.
     */
    protected static final int DEFAULT_VERSION_COLUMNS = 20;

    private JCheckBox versionInfoBox;
    private JTextField fileVersionField;
    private JTextField internalNameField;
    private JTextField fileDescriptionField;
    private JTextField legalCopyrightField;

    public VersionInfoPage(WizardFrame owner, String pageId) {
        super(owner, pageId);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == versionInfoBox) {
            updateFieldStates();
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    public boolean validateInput() {
        String pageId = WizardFrame.VERSION_INFO_ID;
        // && binds tighter than ||, so this reads as: disabled, or all three text checks and the
        // version check pass. The checks stop at the first failure, so the user sees one dialog.
        if (!isVersionInfoEnabled() || (validateField(pageId, internalNameField, "Please enter the internal name") &&
                validateField(pageId, fileDescriptionField, "Please enter the file description") &&
                validateField(pageId, legalCopyrightField, "Please enter the legal copyright")) &&
                validateVersionField(fileVersionField, "product version")) {
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        // Reloads from the configuration before the base refresh, so changes made elsewhere
        // replace whatever the fields held.
        loadSettings();
        super.refresh();
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        VersionInfoSettings versionInfoSettings = getConfig().getExecutableSettings().getVersionInfoSettings();
        versionInfoBox.setSelected(versionInfoSettings.isEnabled());
        fileVersionField.setText(versionInfoSettings.getFileVersion(false));
        internalNameField.setText(versionInfoSettings.getInternalName(false));
        fileDescriptionField.setText(versionInfoSettings.getFileDescription(false));
        legalCopyrightField.setText(versionInfoSettings.getLegalCopyright(false));
        // setSelected does not fire an ActionEvent, so the field states are updated here
        // explicitly to match the loaded checkbox.
        updateFieldStates();
    }

    @Override
    protected void saveSettings() {
        super.loadSettings();
        VersionInfoSettings versionInfoSettings = getConfig().getExecutableSettings().getVersionInfoSettings();
        versionInfoSettings.setEnabled(versionInfoBox.isSelected());
        // Only the version is trimmed; the three text values are stored exactly as typed.
        versionInfoSettings.setFileVersion(fileVersionField.getText().trim());
        versionInfoSettings.setInternalName(internalNameField.getText());
        versionInfoSettings.setFileDescription(fileDescriptionField.getText());
        versionInfoSettings.setLegalCopyright(legalCopyrightField.getText());
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        versionInfoBox = new JCheckBox("Generate version info resource");
        // The version field comes from an overridable factory, and the other three pass through
        // wrapField, so subclasses can substitute their own text fields.
        fileVersionField = createVersionField();
        BorderUtils.styleField(fileVersionField);
        internalNameField = wrapField(new UndoableTextField(" ", DEFAULT_VERSION_COLUMNS));
        BorderUtils.styleField(internalNameField);
        fileDescriptionField = wrapField(new UndoableTextField(" "));
        legalCopyrightField = wrapField(new UndoableTextField(" "));
    }

    @NotNull
    protected UndoableTextField createVersionField() {
        return new UndoableTextField(" ", DEFAULT_VERSION_COLUMNS);
    }

    /**
     * Returns the field unchanged by default. If a subclass returns a different field, that field
     * is the one later read and written.
     */
    protected JTextField wrapField(JTextField textField) {
        return textField;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        versionInfoBox.addActionListener(this);
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]"));
        panel.add(new MultiLineLabel(ExeApp.APP_NAME +
                " can generate a version info resource for Windows executables. This information is " +
                "displayed, for example, as a tab in the Windows explorer property dialog."), "spanx, growx");

        panel.add(versionInfoBox, "newline para, spanx");
        // Subclass rows go between the checkbox and the fixed fields.
        addCustomRows(panel);
        addLabeledField(fileVersionField, "File version:", panel, getFileVersionHelp());
        addLabeledField(internalNameField, "Internal name:", panel, null);
        addLabeledField(fileDescriptionField, "File description:", panel, null);
        addLabeledField(legalCopyrightField, "Legal copyright:", panel, null);
        addCustomFooter(panel);

        return panel;
    }

    protected abstract String getFileVersionHelp();

    protected void addCustomRows(JPanel panel) {
    }

    protected void addCustomFooter(JPanel panel) {
    }

    protected boolean isVersionInfoEnabled() {
        return versionInfoBox.isSelected();
    }

    protected void updateFieldStates() {
        boolean selected = versionInfoBox.isSelected();
        fileVersionField.setEnabled(selected);
        internalNameField.setEnabled(selected);
        fileDescriptionField.setEnabled(selected);
        legalCopyrightField.setEnabled(selected);
    }

    protected boolean validateVersionField(JTextField versionField, String title) {
        // Validity is decided by VersionValidator on the trimmed text. On failure, a warning names
        // the field by its title and focus moves to the field.
        if (!VersionValidator.isValid(versionField.getText().trim())) {
            Dialogs.showInfoDialog(getDialogParent(), "Invalid version",
                    "The " + title + " is invalid. It must be composed of a maximum of 4 numbers,\n" +
                    "separated by spaces, commas or dots.", JOptionPane.WARNING_MESSAGE);
            versionField.requestFocus();
            return false;
        }
        return true;
    }

    protected void addLabeledField(JTextField field, String label, JPanel panel, @Nullable @Localizable String helpUrl) {
        panel.add(BorderUtils.pair(new JLabel(label), field), "gapleft " + GAP_LEFT);
        String constraints = field.getColumns() == 0 ? "growx" : "";
        // The wizard may wrap the field in another component; the wrapper is what gets added,
        // while the label is paired with the field itself.
        JComponent c = getWizard().wrapField(field);
        // The last parameter is used as tooltip text; null adds the component without a tooltip.
        if (helpUrl == null) {
            panel.add(c, constraints);
        } else {
            ComponentUtils.addWithTooltip(c, constraints, panel, helpUrl);
        }
    }
}
