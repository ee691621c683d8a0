/*
 * JRE bundle step fixed to the "macos" platform, whose text says that every launcher in the media
 * file prefers this JRE.
 */
package com.install4j.launchd;

import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.JreBundleStep;

public class MacJreStep extends JreBundleStep {
    public MacJreStep(MediaFileWizard wizard) {
        super(wizard, "macos");
    }

    @Override
    protected String getFolderText() {
        return "All launchers in this media file will use this JRE as their first choice.";
    }
}
