/*
 * Wizard step for a macOS folder installer that uses /Applications as the standard base directory.
 * Below the directory settings of UnixDirectoryStep it adds an architecture panel and a "DMG
 * Options" panel holding the volume name row of VolumeNamePanel, the installer name and a
 * compression check box. loadSettings and saveSettings let the superclass handle its settings
 * first. They then move each value between the widgets and the MacOsFolderInstallerFile from
 * getConfig. addSummary reports the same values as rows, and isInputValid requires an installer
 * name.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.service.MacOsFolderInstallerFile;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.UnixDirectoryStep;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DmgOptionsPage extends UnixDirectoryStep {
    private ArchitecturePanel dmgFolder;
    private VolumeNamePanel dmgOptions;
    private UndoableTextField installerNameField;
    private JCheckBox compressDmgBox;

    public DmgOptionsPage(MediaFileWizard wizard) {
        super(wizard);
    }

    @Override
    protected String getStandardBaseDirectory() {
        return "/Applications";
    }

    @Override
    protected void createComponents() {
        // createComponents must run before addExtraComponents, which adds these widgets, and
        // before loadSettings and saveSettings, which read them.
        super.createComponents();
        dmgFolder = new ArchitecturePanel();
        dmgOptions = new VolumeNamePanel();
        installerNameField = new UndoableTextField();
        // Marks the field with the showI18nVariables client property; the help text below
        // describes entering an i18n variable as the installer name.
        installerNameField.putClientProperty("showI18nVariables", Boolean.TRUE);
        compressDmgBox = new JCheckBox("Compress DMG in addition to installer");
    }

    @Override
    protected void addExtraComponents(JPanel content) {
        super.addExtraComponents(content);
        content.add(dmgFolder, "growx");
        // Despite its name, updateFieldState changes no state; it builds and returns the DMG
        // Options panel.
        content.add(updateFieldState(), "growx");
    }

    /**
     * Builds a titled two-column panel with labels in the first column and growing fields in the
     * second. The volume name row comes first, then the installer name with a variable button,
     * then the compression box on its own spanning row after an unrelated gap.
     */
    private JPanel updateFieldState() {
        JPanel dmgOptionsPanel = createTitledPanel("DMG Options", new MigLayout("insets 0, wrap", "[][grow]"));
        dmgOptions.addVolumeNameRow(dmgOptionsPanel, "", this);
        dmgOptionsPanel.add(new JLabel("Installer Name:"));
        ComponentUtils.addWithHelp(addVariableButton(installerNameField), "growx", dmgOptionsPanel, "The name of the installer in the DMG is what the user sees in the Finder when the DMG is mounted. Note that this is not the file name of the DMG. That name is defined on the \"General Settings->Media File Options\" step.<p>Because the installer is an application bundle, the name of the installer is <b>localizable</b>, just like the names of launchers and installer applications. To use the localization feature, specify an i18n variable for the installer file name. The actual file name is evaluated in the context of the principal language, and for each additional language a localized version is written to the corresponding localization files in the installer application bundle.</p><p>If the locale of the user matches one of the additional languages, the localized name will be displayed in the Finder instead of the real file name.</p>");
        ComponentUtils.addWithHelp(compressDmgBox, "newline unrel, spanx", dmgOptionsPanel, "DMGs for installer media file types are not compressed by default. Most files that are part of the installer are already compressed, and the benefit of additionally compressing the entire DMG is small, but compressed DMGs take longer to open.<p>If you add large uncompressed files on the <a href=\"install4j.beans.customCode\">custom code and resources step</a>, you may want to enable compression.</p>");
        return dmgOptionsPanel;
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        MacOsFolderInstallerFile installerFile = getConfig();
        dmgFolder.loadFromConfig(installerFile);
        dmgOptions.loadFromConfig(installerFile);
        installerNameField.setText(installerFile.getInstallerName(false));
        compressDmgBox.setSelected(installerFile.isCompressDmg());
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        MacOsFolderInstallerFile installerFile = getConfig();
        dmgFolder.saveToConfig(installerFile);
        dmgOptions.saveToConfig(installerFile);
        // The installer name is trimmed before it is stored, so " Setup " is saved as "Setup".
        installerFile.setInstallerName(installerNameField.getText().trim());
        installerFile.setCompressDmg(compressDmgBox.isSelected());
    }

    @Override
    protected void addSummary(List<String[]> parts, MediaInstallerConfig installerConfig) {
        super.addSummary(parts, installerConfig);
        // Casts the passed config rather than calling getConfig, so any other media file type
        // throws ClassCastException. The installer name is HTML-escaped, and the compression flag
        // is rendered by HtmlReport.checkBoxHtml.
        MacOsFolderInstallerFile installerFile = (MacOsFolderInstallerFile) installerConfig;
        ArchitecturePanel.addSummaryRow(parts, installerFile);
        VolumeNamePanel.addSummaryRow(installerFile, parts);
        parts.add(new String[]{"Installer name", StringEscaper.escape(installerFile.getInstallerName(false))});
        parts.add(new String[]{"Compress DMG", HtmlReport.checkBoxHtml(installerFile.isCompressDmg())});
    }

    @Override
    public boolean isInputValid() {
        // The installer name is checked first; when that check fails, the superclass checks do not
        // run because && short-circuits.
        return checkNotEmpty(validationParent, installerNameField, "Please enter the installer name")
                && super.isInputValid();
    }

    /**
     * Casts the wizard's media file, so any other type throws ClassCastException.
     */
    private MacOsFolderInstallerFile getConfig() {
        return (MacOsFolderInstallerFile) getWizard().getMediaFile();
    }
}
