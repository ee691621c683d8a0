/*
 * Extends the installer-options page with an optional custom base directory, where a checkbox
 * turns a text field on or off. Subclasses supply the standard base directory and the path
 * separator, and both are inserted into the help text for the install directory. An empty string
 * is how "no custom base" is stored. Loading ticks the box only when the trimmed stored value is
 * non-empty, and saving writes an empty string whenever the box is cleared. Validation, enabling
 * and the summary all follow the checkbox state.
 */
package com.install4j.jre.ui;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class CustomBaseDirectoryStep extends InstallerOptionsStep {
    private JTextField customDirField;
    private JCheckBox customBaseCheckBox;

    protected CustomBaseDirectoryStep(MediaFileWizard wizard) {
        // Passing false stops the parent from initializing, so initialize runs once, here, after
        // the parent constructor has returned.
        super(wizard, false);
        initialize();
    }

    // Standard location for installed applications on the target platform
    @Localizable
    protected abstract String getStandardBaseDirectory();

    // Directory separator shown in the example of the help text
    @Localizable
    protected abstract String getPathSeparator();

    /**
     * A click on the checkbox only changes whether the field is enabled; every other event goes to
     * the parent handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == customBaseCheckBox) {
            updateFieldState();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        MediaFileSettings mediaFileSettings = (MediaFileSettings) getWizard().getMediaFile();
        // The value is trimmed, so a stored value made only of spaces loads as empty.
        customDirField.setText(mediaFileSettings.getCustomBaseDir(false).trim());
        // The checkbox state comes from the loaded text: "D:\apps" ticks the box, and "" or "  "
        // leaves it cleared.
        customBaseCheckBox.setSelected(!customDirField.getText().isEmpty());
        updateFieldState();
    }

    @Override
    public void saveSettings() {
        // The parent saves the install directory first. The custom base is then saved as the field
        // text if the box is ticked, or as "" if it is cleared, so text left in a disabled field
        // is dropped.
        super.saveSettings();
        ((MediaFileSettings) getWizard().getMediaFile()).setCustomBaseDir(customBaseCheckBox.isSelected() ? customDirField.getText():"");
    }

    @Override
    public boolean validate() {
        // The field has to be non-empty only when the box is ticked; when it is cleared, its text
        // is not saved, so it is not checked.
        return super.validate() && (!customBaseCheckBox.isSelected() || validateNotEmpty(pageKey, customDirField, "Please enter the custom base directory"));
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        customBaseCheckBox = new JCheckBox("Custom base directory:");
        customDirField = new UndoableTextField();
        customDirField.putClientProperty("environmentVariables", Boolean.TRUE);
        customDirField.putClientProperty("showInstallerRuntimeVariables", Boolean.TRUE);
        customDirField.putClientProperty("showI18nVariables", Boolean.FALSE);
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        customBaseCheckBox.addActionListener(this);
    }

    @Override
    protected String getInstallDirHelpText() {
        // The subclass separator builds the composite example, so with "/" it reads
        // MyCompany/MyApplication.
        return "A simple directory name without slashes or backslashes, like <tt>MyApplication</tt>, " +
                "or a composite relative directory like <tt>MyCompany</tt><tt>" + getPathSeparator() + "</tt><tt>MyApplication</tt>." +
                "<p>The standard location for installed applications like <tt>" + getStandardBaseDirectory() + "</tt> is provided by " +
                "install4j, you should not prepend it yourself.<p>";
    }

    @Localizable
    protected String getCustomBaseHelp() {
        return "If you do not want to install your application to the standard application directory, you can " +
                "enter a custom base directory here. For example, this is useful for internal deployments with non-standard " +
                "directory policies.<p>" +
                "The installation directory entered above will be appended to the custom base directory. For example, if the " +
                "application should be installed in <tt>D:\\apps\\MyApplication</tt>, " +
                "check the custom installation base option, enter <tt>D:\\apps</tt> " +
                "in the adjacent text field and enter <tt>MyApplication</tt> in the directory name text field above." +
                "</p>" +
                "<p>If you want to suggest a directory below the user home directory, you can start the " +
                "path with <tt>~</tt>.</p>";
    }

    @Override
    protected void addDirectoryOptions(JPanel installDirPanel) {
        // The parent calls this while it builds the install-dir panel, so the checkbox and field
        // row sits under the directory-name field.
        ComponentUtils.addWithCheckBoxAndHelp(customBaseCheckBox, createComponent(customDirField), "growx", installDirPanel, getCustomBaseHelp());
    }

    /**
     * Called on load and on each checkbox click, so the field is enabled only while the box is
     * ticked.
     */
    private void updateFieldState() {
        customDirField.setEnabled(customBaseCheckBox.isSelected());
    }

    @Override
    protected void addSummary(List<String[]> list, MediaInstallerConfig mediaInstallerConfig) {
        super.addSummary(list, mediaInstallerConfig);
        MediaFileSettings mediaFileSettings = (MediaFileSettings) mediaInstallerConfig;
        String customBaseDirValue;
        // The emptiness test uses the trimmed value but shows the untrimmed one; an empty value
        // shows the HTML from checkBoxHtml(false) in place of text.
        if (!mediaFileSettings.getCustomBaseDir(false).trim().isEmpty()) {
            customBaseDirValue = mediaFileSettings.getCustomBaseDir(false);
        } else {
            customBaseDirValue = HtmlReport.checkBoxHtml(false);
        }
        list.add(new String[]{"Use custom base directory", customBaseDirValue});
    }
}
