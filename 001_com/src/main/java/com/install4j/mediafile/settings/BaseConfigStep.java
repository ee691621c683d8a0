package com.install4j.mediafile.settings;

import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

/**
 * Base config step for the MediaFile wizard.
 */
public abstract class BaseConfigStep extends MediaFileEditor {

    /**
     * Steps pass their own class name as the name.
     */
    protected BaseConfigStep(MediaFileWizard wizFrame, String name) {
        super(wizFrame, name);
    }
}
