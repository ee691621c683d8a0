/*
 * Adds a "Media Options" panel to the base-directory step for Windows installer media. The panel
 * holds architecture controls, which are handed off to an ArchitectureStep helper, and a checkbox
 * for the installer's integrity verification flag. loadSettings and saveSettings first run the
 * parent's work, then copy the checkbox state and the helper's values between the UI and the
 * WindowsInstallerFile held by the media file model. addSummary appends the same values as report
 * rows. The checkbox and helper exist only after createComponents, so it must run before the panel
 * is built or settings are loaded.
 */
package com.install4j.ui.wizard.mediafile.windows;

import com.welneria.internal.gui.ComponentUtils;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.WindowsInstallerFile;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.ArchitectureStep;
import com.install4j.jre.ui.CustomBaseDirectoryStep;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class IntegrityPage extends CustomBaseDirectoryStep {
    private JCheckBox integrityCheckBox;
    private ArchitectureStep mediaHelper;

    public IntegrityPage(MediaFileWizard wizard) {
        super(wizard);
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        // The cast requires the model's installer config to be a WindowsInstallerFile; any other
        // config type throws ClassCastException here and in saveSettings.
        WindowsInstallerFile windowsInstallerFile = (WindowsInstallerFile)this.getMediaFileModel().getInstallerConfig();
        this.integrityCheckBox.setSelected(windowsInstallerFile.isVerifyIntegrity());
        mediaHelper.loadSettings(windowsInstallerFile);
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        WindowsInstallerFile windowsInstallerFile = (WindowsInstallerFile)this.getMediaFileModel().getInstallerConfig();
        // The integrity flag is written before the helper's values, but the two touch separate
        // settings, so their order does not matter.
        windowsInstallerFile.setVerifyIntegrity(this.integrityCheckBox.isSelected());
        mediaHelper.saveSettings(windowsInstallerFile);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        this.integrityCheckBox = new JCheckBox("Verify integrity of installer file");
        mediaHelper = new ArchitectureStep();
    }

    @Override
    protected String getStandardBaseDirectory() {
        // Default base directory for Windows installs; getPathSeparator returns a backslash to
        // match, so joined paths keep the Windows form.
        return "C:\\Program Files";
    }

    @Override
    protected String getPathSeparator() {
        return "\\";
    }

    @Override
    protected void addExtraComponents(JPanel contentPanel) {
        contentPanel.add(this.createMediaOptionsPanel(), "growx");
    }

    private JPanel createMediaOptionsPanel() {
        // The MigLayout column spec "[][grow]" gives a label column and a stretching second
        // column; the helper adds its rows first, then the checkbox starts a new row spanning both
        // columns after an unrelated gap.
        JPanel mediaOptionsPanel = createTitledPanel("Media Options", new MigLayout("insets 0, wrap", "[][grow]"));
        mediaHelper.layoutPanel(mediaOptionsPanel);
        ComponentUtils.addWithHelp(this.integrityCheckBox, "newline unrel, spanx", mediaOptionsPanel, "If deselected, the built-in integrity verification is disabled. You may have to do that if you use EXE-wrapper software for licensing purposes or similar tools that modify the installer executable.");
        return mediaOptionsPanel;
    }

    @Override
    protected void addSummary(List<String[]> summaries, MediaInstallerConfig mediaInstallerFile) {
        super.addSummary(summaries, mediaInstallerFile);
        WindowsInstallerFile windowsInstallerFile = (WindowsInstallerFile)mediaInstallerFile;
        // Rows end up in this order: base rows, architecture rows, then the integrity row rendered
        // as an HTML checkbox.
        ArchitectureStep.addSummary(summaries, windowsInstallerFile);
        summaries.add(new String[]{"Verify integrity", HtmlReport.checkBoxHtml(windowsInstallerFile.isVerifyIntegrity())});
    }
}
