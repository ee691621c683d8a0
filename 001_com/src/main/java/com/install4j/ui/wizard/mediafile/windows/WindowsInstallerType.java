/*
 * Windows installer media type. setup creates a WindowsInstallerFile config, and
 * createEditorHandler supplies IntegrityPage as the base-directory handler. initialize builds a
 * PostProcessorPage with launchersOnly false, so its description also names the installer, and an
 * MsiWrapperPage marked advanced. createFileHandlers returns these pages mixed with the inherited
 * ones in a fixed order. isVisible always returns false.
 */
package com.install4j.ui.wizard.mediafile.windows;

import com.welneria.internal.gui.Icon2;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.WindowsInstallerFile;
import com.install4j.ui.mediafile.AbstractPlatformPanel;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.CustomBaseDirectoryStep;

public class WindowsInstallerType extends AbstractPlatformPanel {
    public static final String TITLE = "Windows";
    private PostProcessorPage postProcessorPage;
    private MsiWrapperPage msiPage;

    public WindowsInstallerType() {
        super("Windows");
    }

    @Override
    protected void initialize() {
        super.initialize();
        MediaFileWizard wizard = this.getWizard();
        // false makes the post-processor description read "for launchers and installer".
        this.postProcessorPage = new PostProcessorPage(wizard, false);
        this.msiPage = new MsiWrapperPage(wizard);
        // Both pages are created here, so initialize must complete before createFileHandlers is
        // called or their slots would be null.
        this.msiPage.setAdvanced(true);
    }

    @Override
    protected CustomBaseDirectoryStep createEditorHandler(MediaFileWizard wizard) {
        return new IntegrityPage(wizard);
    }

    @Override
    protected MediaFileEditor[] createFileHandlers() {
        // The MSI page directly follows the platform page, the post-processor page follows
        // installer options, and a data files page comes next, which the archive type omits.
        return new MediaFileEditor[]{
                getPlatformPage(),
                msiPage,
                getInstallerOptionsPage(),
                postProcessorPage,
                getDataFilesPage(),
                getLauncherOptionsPage(),
                getJreSearchPage(),
                getJreBundlePage(),
                getCustomizeDefaultsPage(),
                getExcludesPage(),
                getCodeSigningPage(),
                getCompressionPage(),
                getCompilerVariablesPage(),
                getMediaFileNamePage(),
                getLanguagesPage(),
                getUpdatesPage(),
                getFinishPage()};
    }

    @Override
    public void setup(ProjectConfig projectFile) {
        // Each setup call replaces the installer config with a new WindowsInstallerFile for the
        // project.
        this.setInstallerConfig(new WindowsInstallerFile(projectFile));
    }

    @Override
    public Icon2 getIcon() {
        return MediaFileListCellRenderer.PLATFORM_WINDOWS_ICON;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    protected String getPlatformName() {
        return "windows";
    }
}
