/*
 * Defines the plain Unix/Linux archive media type, with an UnixArchiveFile config and the Unix
 * icon. It extends PackageBase directly, so it has no scripts step and no package options page.
 */
package com.install4j.unix.packages;

import com.welneria.internal.gui.Icon2;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.UnixArchiveFile;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;

public class UnixArchiveType extends PackageBase {

    private static final String typeName = "Unix/Linux archive";

    public UnixArchiveType() {
        super(typeName);
    }

    @Override
    protected String getPlatformName() {
        return null;
    }

    /**
     * The page order is the editor handler, data files, and then the JreSearchPage built by
     * PackageBase.initialize, followed by the shared pages down to the finish page.
     */
    @Override
    protected MediaFileEditor[] createFileHandlers() {
        return new MediaFileEditor[]{getEditorHandler(), getDataFilesEditor(), getOptionsPanel(), getInstallerOptionsEditor(), getCustomizationEditor(), getCompressionEditor(), getLanguageEditor(), getRedirectionEditor(), getNativeLibrariesEditor(), getExecutableInfoEditor(), getCodeSigningEditor(), getBundleEditor(), getUpdateEditor(), getAdditionalFilesEditor(), getFinishEditor()};
    }

    @Override
    public void setup(ProjectConfig config) {
        setConfig(new UnixArchiveFile(config));
    }

    @Override
    public Icon2 getIcon() {
        return MediaFileListCellRenderer.PLATFORM_UNIX_ICON;
    }
}
