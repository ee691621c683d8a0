/*
 * Installer-options page whose help text asks for a single plain folder name; it uses the
 * one-argument parent constructor, which initializes the page at once.
 */
package com.install4j.jre.ui;

import com.install4j.ui.mediafile.MediaFileWizard;

public class AppDirectoryStep extends InstallerOptionsStep {

    public AppDirectoryStep(MediaFileWizard wizard) {
        super(wizard);
    }

    @Override
    protected String getInstallDirHelpText() {
        return "The top-level directory to which the application will be extracted. " +
                "Enter a simple directory name without slashes or backslashes, like <tt>myApplication</tt>.";
    }
}
