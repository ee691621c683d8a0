/*
 * Defines the Unix/Linux GUI installer media type, with an UnixInstallerFile config and the Unix
 * icon. initialize builds its own JreSearchPage, created with false where the package types pass
 * true, and createFileHandlers places that page after the data files. The directory step comes
 * from UnixSettingsPanel.
 */
package com.install4j.unix.packages;

import com.welneria.internal.gui.Icon2;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.UnixInstallerFile;
import com.install4j.ui.mediafile.AbstractPlatformPanel;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.CustomBaseDirectoryStep;
import com.install4j.jre.ui.JreBundleStep;

public class UnixGuiInstallerType extends AbstractPlatformPanel {

    public static final String typeName = "Unix/Linux GUI installer";

    private JreSearchPage guiPanel;

    public UnixGuiInstallerType() {
        super(typeName);
    }

    @Override
    protected JreBundleStep createPanel(MediaFileWizard parent) {
        return new JrePlatformPage(parent, this.getPlatformName());
    }

    /**
     * guiPanel is null until this runs, so createFileHandlers must be called afterwards.
     */
    @Override
    protected void initialize() {
        super.initialize();
        MediaFileWizard parent = this.getWizard();
        this.guiPanel = new JreSearchPage(parent, false);
        this.guiPanel.setUseDefaults(true);
    }

    /**
     * The array order is the page order: directory settings, details, data files, the JRE search
     * page, and then the shared pages down to the finish page.
     */
    @Override
    protected MediaFileEditor[] createFileHandlers() {
        return new MediaFileEditor[]{this.getEditorHandler(), this.getDetailsHandler(), this.getDataFilesEditor(), this.guiPanel, this.getInstallerOptionsEditor(), this.getCustomizationEditor(), this.getCompressionEditor(), this.getLanguageEditor(), this.getRedirectionEditor(), this.getNativeLibrariesEditor(), this.getExecutableInfoEditor(), this.getCodeSigningEditor(), this.getBundleEditor(), this.getUpdateEditor(), this.getAdditionalFilesEditor(), this.getFinishEditor()};
    }

    @Override
    public void setup(ProjectConfig config) {
        setConfig(new UnixInstallerFile(config));
    }

    @Override
    public Icon2 getIcon() {
        return MediaFileListCellRenderer.PLATFORM_UNIX_ICON;
    }

    @Override
    protected String getPlatformName() {
        return null;
    }

    @Override
    protected CustomBaseDirectoryStep createEditorHandler(MediaFileWizard parent) {
        return new UnixSettingsPanel(parent);
    }
}
