/*
 * The Windows version info page of the launcher wizard; it passes "versionInfo" to VersionInfoPage
 * and only replaces the file version help text.
 */
package com.install4j.associations;

import com.melmedor.ui.config.VersionInfoPage;
import com.install4j.gui.concepts.launchers.LauncherWizard;

/**
 * The Windows version info page of the launcher wizard.
 */
public class WindowsVersionInfoPanel extends VersionInfoPage {

    public WindowsVersionInfoPanel(LauncherWizard wizard) {
        super(wizard, "versionInfo");
    }

    @Override
    protected String getFileVersionHelp() {
        return "The file version has the form <tt>a.b.c.d</tt>. By default, the application version from the "
                + "\"General Settings\" step is used; you can enter compiler variables such as <tt>${compiler:sys.version}</tt>.";
    }
}
