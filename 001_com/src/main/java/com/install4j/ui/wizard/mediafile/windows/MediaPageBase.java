/*
 * Abstract platform base that, during initialize, creates a DownloadUrlStep for the wizard and
 * marks it advanced; getMediaOptions returns null until initialize has run.
 */
package com.install4j.ui.wizard.mediafile.windows;

import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.ui.mediafile.MediaPlatform;
import com.install4j.mediafile.settings.DownloadUrlStep;

public abstract class MediaPageBase extends MediaPlatform {
    private DownloadUrlStep mediaOptions;

    protected MediaPageBase(String pageId) {
        super(pageId);
    }

    public DownloadUrlStep getMediaOptions() {
        return mediaOptions;
    }

    @Override
    protected void initialize() {
        super.initialize();
        MediaFileWizard wizard = getWizard();
        mediaOptions = new DownloadUrlStep(wizard);
        mediaOptions.setAdvanced(true);
    }
}
