/*
 * Windows archive media type. setup creates a fresh WindowsArchiveFile config for the project, and
 * createHandler supplies MediaOptionsPage as the directory handler. createFileHandlers returns the
 * editor pages of this type in a fixed array order. Its PostProcessorPage is built in initialize
 * with launchersOnly set to true, so the page description mentions launchers only. isVisible
 * always returns false.
 */
package com.install4j.ui.wizard.mediafile.windows;

import com.welneria.internal.gui.Icon2;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.WindowsArchiveFile;
import com.install4j.ui.mediafile.AbstractEditorPanel;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.AppDirectoryStep;

public class WindowsArchiveType extends AbstractEditorPanel {
    private static final String TITLE = "Windows archive";
    private PostProcessorPage postProcessorPage;

    public WindowsArchiveType() {
        super("Windows archive");
    }

    @Override
    protected String getPlatformName() {
        return "windows";
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Must run before createFileHandlers, otherwise that array would hold null in the
        // post-processor slot.
        this.postProcessorPage = new PostProcessorPage(this.getWizard(), true);
    }

    @Override
    protected AppDirectoryStep createHandler(MediaFileWizard wizard) {
        return new MediaOptionsPage(wizard);
    }

    @Override
    protected MediaFileEditor[] createFileHandlers() {
        // The post-processor page follows the platform page directly; unlike the installer type,
        // this array has no MSI wrapper or data files page.
        return new MediaFileEditor[]{
                getPlatformPage(),
                postProcessorPage,
                getInstallerOptionsPage(),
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
        // Each setup call replaces the installer config with a new WindowsArchiveFile built from
        // the project.
        this.setInstallerConfig(new WindowsArchiveFile(projectFile));
    }

    @Override
    public Icon2 getIcon() {
        return MediaFileListCellRenderer.PLATFORM_WINDOWS_ICON;
    }

    @Override
    public boolean isVisible() {
        return false;
    }
}
