/*
 * Wizard page set for the macOS single bundle archive media type. createPages adds a setup
 * application page, an installer options page and an AgentsAndDaemonsStep to the two DMG pages
 * inherited from MacArchivePage. createFileHandlers lists them ahead of the common handlers. setup
 * installs a MacOsBundleFile as the media file, and createPanel returns the MacUnpackedJreStep
 * built by the overridable createBundleSetupPage.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.Icon2;
import com.install4j.config.ProjectConfig;
import com.install4j.config.service.MacOsBundleFile;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.JreBundleStep;

public class SingleBundleArchivePage extends MacArchivePage {
    private static final String archiveTitle = "macOS single bundle archive";
    private SetupApplicationPage setupApplicationPage;
    private InstallerOptionsPage installerOptionsPage;
    private AgentsAndDaemonsStep archiveOptionsPage;

    public SingleBundleArchivePage() {
        super(archiveTitle);
    }

    @Override
    protected void createPages() {
        // super.createPages runs first, so the inherited DMG pages exist alongside the three built
        // here.
        super.createPages();
        MediaFileWizard wizard = getWizard();
        setupApplicationPage = new SetupApplicationPage(wizard);
        installerOptionsPage = new InstallerOptionsPage(wizard);
        archiveOptionsPage = new AgentsAndDaemonsStep(wizard);
    }

    /**
     * A subclass that overrides this changes the step createPanel returns.
     */
    protected MacJreStep createBundleSetupPage(MediaFileWizard wizard) {
        return new MacUnpackedJreStep(getWizard());
    }

    @Override
    protected MediaFileEditor[] createFileHandlers() {
        // Every page in this array must already exist; any field that createPages has not yet set
        // would appear as a null entry.
        return new MediaFileEditor[]{ setupApplicationPage, installerOptionsPage, getDmgStylingPage(),
            getAdditionalFilesPage(), archiveOptionsPage, getPanelHandler(), getDefaultHandler(),
            getRegistryHandler(), getMainPanelHandler(), getFileNameHandler(),
            getParameterHandler(), getMediaOptions(), getVersionHandler(),
            getCustomHandler(), getPermissionHandler(), getShortcutHandler(),
            getUninstallHandler(), getNameHandler() };
    }

    @Override
    public void setup(ProjectConfig config) {
        // The pages of this media type cast the media file to MacOsBundleFile, MacosMediaCommon and
        // MacOsLauncherSettings, so this type must satisfy all three casts.
        setMediaFile(new MacOsBundleFile(config));
    }

    @Override
    public Icon2 getIcon() {
        return MediaFileListCellRenderer.PLATFORM_MACOS_BUNDLE_ICON;
    }

    @Override
    protected JreBundleStep createPanel(MediaFileWizard wizard) {
        return createBundleSetupPage(wizard);
    }
}
