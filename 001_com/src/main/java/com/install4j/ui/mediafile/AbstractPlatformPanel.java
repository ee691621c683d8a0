package com.install4j.ui.mediafile;

import com.install4j.jre.ui.CustomBaseDirectoryStep;

/**
 * Base of the installer media types. Their installer options page is a CustomBaseDirectoryStep.
 */
public abstract class AbstractPlatformPanel extends MediaPlatform {
    protected AbstractPlatformPanel(String name) {
        super(name);
    }

    @Override
    protected abstract CustomBaseDirectoryStep createEditorHandler(MediaFileWizard wizard);
}
