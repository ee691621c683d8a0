/*
 * Wizard page set for the macOS folder archive media type. It adds a DmgFileListPage to the
 * styling and additional files pages inherited from MacArchivePage and lists it ahead of them and
 * the common handlers. setup creates a MacOsFolderArchiveFile as the media file. createPages has
 * to run before createFileHandlers, since the array holds the pages it creates.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.Icon2;
import com.install4j.config.ProjectConfig;
import com.install4j.config.service.MacOsFolderArchiveFile;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;
import com.install4j.jre.ui.InstallerOptionsStep;

public class FolderArchivePage extends MacArchivePage {
    private static final String archiveTitle = "macOS folder archive";
    private InstallerOptionsStep folderPage;

    public FolderArchivePage() {
        super(archiveTitle);
    }

    @Override
    protected void createPages() {
        super.createPages();
        // super.createPages runs first, so the inherited styling and additional files pages exist
        // when this page is added.
        folderPage = new DmgFileListPage(getWizard());
    }

    @Override
    protected MediaFileEditor[] createFileHandlers() {
        // Fields that createPages has not yet set would appear here as null entries, so the pages
        // must already be created.
        return new MediaFileEditor[]{
            folderPage, getDmgStylingPage(), getAdditionalFilesPage(), getPanelHandler(),
            getDefaultHandler(), getRegistryHandler(), getMainPanelHandler(), getFileNameHandler(),
            getParameterHandler(), getMediaOptions(), getVersionHandler(), getCustomHandler(),
            getPermissionHandler(), getShortcutHandler(), getUninstallHandler(), getNameHandler() };
    }

    @Override
    public void setup(ProjectConfig config) {
        // DmgStylingPage casts the media file to MacosMediaCommon, so this type must satisfy that
        // cast.
        setMediaFile(new MacOsFolderArchiveFile(config));
    }

    @Override
    public Icon2 getIcon() {
        // Supplies the folder archive icon from the media file list renderer.
        return MediaFileListCellRenderer.PLATFORM_MACOS_FOLDER_ICON;
    }
}
