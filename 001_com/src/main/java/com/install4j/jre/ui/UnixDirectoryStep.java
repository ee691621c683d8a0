/*
 * Custom-base-directory page with Unix conventions, giving /opt as the standard base and "/" as
 * the separator in help text; it stays abstract.
 */
package com.install4j.jre.ui;

import com.welneria.internal.annotations.Localizable;
import com.install4j.ui.mediafile.MediaFileWizard;

public abstract class UnixDirectoryStep extends CustomBaseDirectoryStep {

    protected UnixDirectoryStep(MediaFileWizard wizard) {
        super(wizard);
    }

    @Localizable
    @Override
    protected String getStandardBaseDirectory() {
        return "/opt";
    }

    @Localizable
    @Override
    protected String getPathSeparator() {
        return "/";
    }
}
