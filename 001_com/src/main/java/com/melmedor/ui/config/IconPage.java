/*
 * Executable configuration page that adds an optional custom icon file to the settings handled by
 * ExecutableConfigPanel. A checkbox enables the path field and its browse button. Load and save
 * copy both values between the widgets and the project's ExecutableSettings. Validation requires a
 * path only while the checkbox is selected.
 */
package com.melmedor.ui.config;

import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.FileChooserUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.wizard.WizardFrame;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IconPage extends ExecutableConfigPanel {

    protected JCheckBox useCustomIconBox;
    private JTextField iconPathField;
    private JButton browseButton;

    public IconPage(WizardFrame owner) {
        super(owner);
        init();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == browseButton) {
            chooseIconFile();
        } else if (source == useCustomIconBox) {
            updateEnabledState();
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    public boolean validateInput() {
        // Base checks run first. When the icon box is unchecked, the path is not checked at all,
        // even if the field holds text.
        return super.validateInput() &&
                (!useCustomIconBox.isSelected() || validateField("executable", iconPathField, "Please enter the icon file for the executable"));
    }

    @Override
    protected void loadSettings() {
        ExecutableSettings executableSettings = getConfig().getExecutableSettings();
        iconPathField.setText(executableSettings.getIconFile(false));
        useCustomIconBox.setSelected(executableSettings.isIconEnabled());
        super.loadSettings();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        ExecutableSettings executableSettings = getConfig().getExecutableSettings();
        // Stored trimmed, so a path of only spaces saves as empty. The path is kept even when the
        // icon is disabled, so re-enabling it brings the old file back.
        executableSettings.setIconFile(iconPathField.getText().trim());
        executableSettings.setIconEnabled(useCustomIconBox.isSelected());
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        browseButton = FileChooserUtils.createBrowseButton();
        iconPathField = new UndoableTextField(" ");
        useCustomIconBox = new JCheckBox("Icon File:");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        browseButton.addActionListener(this);
        useCustomIconBox.addActionListener(this);
    }

    private void chooseIconFile() {
        // The chooser starts in the remembered project directory and filters by ICON_EXTENSIONS.
        // The chosen file's folder becomes the next start directory; cancelling returns null and
        // changes nothing.
        File iconFile = FileChooserUtils.chooseFile(getDialogParent(), getProjectFile(),
                "Choose icon file", ICON_EXTENSIONS, "Icon files");
        if (iconFile != null) {
            setProjectFile(iconFile.getParentFile());
            iconPathField.setText(iconFile.toString());
        }
    }

    @Override
    protected void updateEnabledState() {
        super.updateEnabledState();
        boolean selected = useCustomIconBox.isSelected();
        iconPathField.setEnabled(selected);
        browseButton.setEnabled(selected);
    }

    @Override
    protected void addTypeSpecificPanels(JPanel panel) {
        panel.add(useCustomIconBox);
        String tip = "If you would like a custom icon to be compiled into your executable, select this option and choose an icon file (extension <tt>*.ico</tt>).";
        // The field and browse button are added as one component that grows horizontally and
        // carries the tooltip.
        ComponentUtils.addWithTooltip(FileChooserUtils.withBrowseButton(iconPathField, browseButton), "growx", panel, tip);
    }

    @Override
    protected String getExecutableSuffix() {
        return "<tt>.exe</tt>";
    }

    @Override
    protected String getTypeDescription(ExecutableType executableType) {
        return executableType.getDescription();
    }

}
