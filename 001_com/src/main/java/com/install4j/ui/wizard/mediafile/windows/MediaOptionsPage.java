/*
 * Application-directory step for Windows archive media that adds a "Media Options" panel filled by
 * an ArchitectureStep helper. Loading, saving and building the summary each run the parent's work
 * first and then pass the WindowsArchiveFile from the media file model to the helper. This keeps
 * the architecture settings stored alongside the directory settings. The helper is created in
 * createComponents, so that must run before any of these calls.
 */
package com.install4j.ui.wizard.mediafile.windows;

import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.WindowsArchiveFile;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.AppDirectoryStep;
import com.install4j.jre.ui.ArchitectureStep;

import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MediaOptionsPage extends AppDirectoryStep {
    private ArchitectureStep mediaHelper;

    public MediaOptionsPage(MediaFileWizard wizard) {
        super(wizard);
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        // The cast requires the installer config to be a WindowsArchiveFile, otherwise
        // ClassCastException is thrown.
        WindowsArchiveFile windowsArchiveFile = (WindowsArchiveFile) getMediaFileModel().getInstallerConfig();
        mediaHelper.loadSettings(windowsArchiveFile);
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        WindowsArchiveFile windowsArchiveFile = (WindowsArchiveFile) getMediaFileModel().getInstallerConfig();
        mediaHelper.saveSettings(windowsArchiveFile);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        mediaHelper = new ArchitectureStep();
    }

    @Override
    protected void addExtraComponents(JPanel contentPanel) {
        contentPanel.add(this.createInstallDirPanel(), "growx");
    }

    private JPanel createInstallDirPanel() {
        // The helper lays out all rows of this panel; MigLayout wraps after every second cell.
        JPanel dirPanel = createTitledPanel("Media Options", new MigLayout("insets 0, wrap", "[][grow]"));
        mediaHelper.layoutPanel(dirPanel);
        return dirPanel;
    }

    @Override
    protected void addSummary(List<String[]> summaries, MediaInstallerConfig mediaInstallerFile) {
        super.addSummary(summaries, mediaInstallerFile);
        // Parent summary rows come first, then the architecture rows.
        ArchitectureStep.addSummary(summaries, (WindowsArchiveFile)mediaInstallerFile);
    }
}
