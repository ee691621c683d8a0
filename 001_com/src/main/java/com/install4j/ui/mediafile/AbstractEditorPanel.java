package com.install4j.ui.mediafile;

/**
 * Base of the archive media types: they have no installer, and their installer options page is
 * an AppDirectoryStep.
 */
public abstract class AbstractEditorPanel extends MediaPlatform {
    protected AbstractEditorPanel(String name) {
        super(name);
    }
}
