/*
 * Platform definition for a macOS folder installer media file. setup creates a fresh
 * MacOsFolderInstallerFile from the project config, and createFileHandlers returns the wizard
 * steps in order. initialize builds the two macOS-specific pages, a DmgStylingPage and an
 * AdditionalFilesPage in folder mode, which are second and third in that array. The JRE bundle
 * step is a MacJreStep, and the editor handler is a DmgOptionsPage.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.Icon2;
import com.install4j.config.ProjectConfig;
import com.install4j.config.service.MacOsFolderInstallerFile;
import com.install4j.ui.mediafile.AbstractPlatformPanel;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.CustomBaseDirectoryStep;
import com.install4j.jre.ui.JreBundleStep;

public class MacOsFolderStep extends AbstractPlatformPanel {
    public static final String FOLDER_NAME = "macOS folder";

    /**
     * Despite the names, jreSettings holds the DMG styling page and dmgStyling holds the
     * additional files page.
     */
    private DmgStylingPage jreSettings;
    private AdditionalFilesPage dmgStyling;

    public MacOsFolderStep() {
        super(FOLDER_NAME);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // createFileHandlers puts both fields in its array, so it must run after this method or
        // the array holds null entries.
        MediaFileWizard wizard = getWizard();
        jreSettings = new DmgStylingPage(wizard);
        dmgStyling = new AdditionalFilesPage(wizard);
        dmgStyling.setFolderMode(true);
    }

    @Override
    protected JreBundleStep createPanel(MediaFileWizard wizard) {
        return new MacJreStep(wizard);
    }

    @Override
    protected MediaFileEditor[] createFileHandlers() {
        // The array order places the two DMG pages directly after the installer options step.
        return new MediaFileEditor[]{
                getInstallerOptionsStep(),
                jreSettings,
                dmgStyling,
                getJreBundleStep(),
                getCustomizeDefaultsStep(),
                getExcludeFilesStep(),
                getLaunchersStep(),
                getPrincipalLanguageStep(),
                getAdditionalLanguagesStep(),
                getAutoUpdateStep(),
                getDataFilesStep(),
                getCompressionStep(),
                getCodeSigningStep(),
                getCustomCodeStep(),
                getMediaFileNameStep(),
                getInstallerVariablesStep(),
                getFinishStep()
        };
    }

    @Override
    public void setup(ProjectConfig config) {
        setMediaFile(new MacOsFolderInstallerFile(config));
    }

    @Override
    public Icon2 getIcon() {
        return MediaFileListCellRenderer.PLATFORM_MACOS_FOLDER_ICON;
    }

    @Override
    protected String getPlatformName() {
        return "macos";
    }

    @Override
    protected CustomBaseDirectoryStep createEditorHandler(MediaFileWizard wizard) {
        return new DmgOptionsPage(wizard);
    }

}
