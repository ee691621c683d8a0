/*
 * Abstract base for the macOS archive media types that creates the DMG styling and additional
 * files pages in createPages and hands them to subclasses through getters for their handler
 * arrays. Subclasses must call super.createPages before using the getters, which return null until
 * then. The platform name it reports is "macos".
 */
package com.install4j.launchd;

import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.ui.wizard.mediafile.windows.MediaPageBase;

public abstract class MacArchivePage extends MediaPageBase {
    private DmgStylingPage dmgStylingPage;
    private AdditionalFilesPage additionalFilesPage;

    protected MacArchivePage(String name) {
        super(name);
    }

    @Override
    protected void createPages() {
        super.createPages();
        // Both pages are built with the same wizard, so they edit the same media file.
        MediaFileWizard wizard = getWizard();
        dmgStylingPage = new DmgStylingPage(wizard);
        additionalFilesPage = new AdditionalFilesPage(wizard);
        additionalFilesPage.setAutoEnable(true);
    }

    @Override
    protected String getPlatformName() {
        return "macos";
    }

    protected DmgStylingPage getDmgStylingPage() {
        return dmgStylingPage;
    }

    protected AdditionalFilesPage getAdditionalFilesPage() {
        return additionalFilesPage;
    }
}
