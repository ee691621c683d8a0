package com.install4j.launchd;

import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.macos.MacOsArchive;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.AppDirectoryStep;

import java.util.List;

import javax.swing.JPanel;

/**
 * Wizard step that adds the archive-format and architecture panels below the directory settings of
 * AppDirectoryStep. Both panels read and write the wizard's media file as a MacOsArchive.
 */
public class DmgFileListPage extends AppDirectoryStep {
    private ArchiveFormatPanel archiveEntries;
    private ArchitecturePanel fileEntries;

    public DmgFileListPage(MediaFileWizard wizard) {
        super(wizard);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        archiveEntries = new ArchiveFormatPanel(this);
        fileEntries = new ArchitecturePanel();
    }

    @Override
    protected void addExtraComponents(JPanel content) {
        super.addExtraComponents(content);
        content.add(archiveEntries, "growx");
        content.add(fileEntries, "growx");
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        // The superclass loads first; then each panel pulls its values from the same MacOsArchive.
        archiveEntries.loadFromConfig(createInstallDirPanel());
        fileEntries.loadFromConfig(createInstallDirPanel());
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        archiveEntries.saveToConfig(createInstallDirPanel());
        fileEntries.saveToConfig(createInstallDirPanel());
    }

    /**
     * Casts the wizard's media file, so this throws ClassCastException if that file is not a
     * MacOsArchive.
     */
    private MacOsArchive createInstallDirPanel() {
        return (MacOsArchive) getWizard().getMediaFile();
    }

    @Override
    protected void addSummary(List<String[]> parts, MediaInstallerConfig installerConfig) {
        super.addSummary(parts, installerConfig);
        ArchiveFormatPanel.addSummaryRows(parts, createInstallDirPanel());
        ArchitecturePanel.addSummaryRow(parts, createInstallDirPanel());
    }

    @Override
    public boolean isInputValid() {
        // Only the archive panel takes part in validation. It is checked before the superclass, so
        // a failure there skips the superclass check.
        return archiveEntries.isInputValid() && super.isInputValid();
    }
}
