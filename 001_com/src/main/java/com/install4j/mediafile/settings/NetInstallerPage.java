/*
 * Downloadable components step for net installer media files; it only supplies a note on why some
 * components may stay downloaded when a full installer also exists.
 */
package com.install4j.mediafile.settings;

import com.install4j.ui.mediafile.MediaFileWizard;

public class NetInstallerPage extends DownloadableComponentsStep {

    private static final String pageName = NetInstallerPage.class.getName();

    public NetInstallerPage(MediaFileWizard wizard) {
        super(wizard, pageName);
    }

    @Override
    protected String getDownloadNote() {
        return "This is useful if you have a net installer media file as well as a full installer media file where some components should remain downloaded.";
    }
}
